// Stand-in for ShadowLayout (com.lihang), which is not served: a plain FrameLayout, without the
// drawn shadow, so layouts that use it inflate and its click listener works.
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
