// Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served: the result callback
// of TimePickerView, with the picked date and the view passed to show().
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
