package com.qualanex.fishrun.ui.order;

import android.view.View;

import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.bean.OrderBeanKt;
import com.solrebex.toolslibrary.utils.IntentUtils;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;

/**
 * Dials the contact number from the order, or shows a toast when none can be derived.
 */
final class PhoneClickListener implements View.OnClickListener {
    final OrderBean $orderBean;
    final OrderDetailFragment2 this$0;

    PhoneClickListener(OrderBean orderBean, OrderDetailFragment2 orderDetailFragment2) {
        this.$orderBean = orderBean;
        this.this$0 = orderDetailFragment2;
    }

    @Override
    public final void onClick(View view) {
        // The number is derived from the first address and the user info together. An empty string
        // means none was found.
        String telPhone = OrderBeanKt.getTelPhone(this.$orderBean.getFirst_address(), this.$orderBean.getUser_info());
        boolean empty = false;
        if (telPhone.length() == 0) {
            empty = true;
        }
        if (empty) {
            ToastUtilsKt.showToast("未获取到联系人电话");
        } else {
            this.this$0.startActivity(IntentUtils.getDialIntent(telPhone));
        }
    }
}
