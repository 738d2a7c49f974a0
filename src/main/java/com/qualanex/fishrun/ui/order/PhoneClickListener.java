/*
 * Handles the phone button click. It asks OrderBeanKt.getTelPhone for a number from the order's
 * first address and user info, shows a toast when the number is empty, and otherwise starts the
 * dial intent from the fragment.
 */
package com.qualanex.fishrun.ui.order;

import android.view.View;

import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.bean.OrderBeanKt;
import com.solrebex.toolslibrary.utils.IntentUtils;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;

final class PhoneClickListener implements View.OnClickListener {
    final OrderBean orderBean;
    final OrderDetailFragment2 fragment;

    PhoneClickListener(OrderBean orderBean, OrderDetailFragment2 fragment) {
        this.orderBean = orderBean;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        String telPhone = OrderBeanKt.getTelPhone(this.orderBean.getFirst_address(), this.orderBean.getUser_info());
        if (telPhone.length() == 0) {
            ToastUtilsKt.showToast("未获取到联系人电话");
        } else {
            this.fragment.startActivity(IntentUtils.getDialIntent(telPhone));
        }
    }
}
