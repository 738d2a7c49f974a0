/*
 * Handles the send button click. It first requires a location fix from the app-wide location
 * LiveData, then through the shared OrderViewModel either picks up a type 5 order by its number or
 * uploads the grid's images for it.
 */
package com.qualanex.fishrun.ui.order;

import android.view.View;

import com.qualanex.fishrun.App;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.LocationBean;
import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.ui.order.request.OrderViewModel;
import com.qualanex.fishrun.widget.UploadImageLayout;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;

final class SendClickListener implements View.OnClickListener {
    final OrderBean orderBean;
    final OrderDetailFragment2 fragment;

    SendClickListener(OrderBean orderBean, OrderDetailFragment2 fragment) {
        this.orderBean = orderBean;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        LocationBean locationBean = App.Companion.getLocationEvents().getValue();
        boolean hasLocation = true;
        // A missing value, or any latitude of zero or below, counts as no fix, which leads only to
        // a toast.
        if (locationBean == null || locationBean.getLat() <= 0) {
            hasLocation = false;
        }
        if (hasLocation) {
            // Throws when processLogic has not yet assigned the fragment's view model.
            OrderViewModel orderViewModel = OrderDetailFragment2.getViewModel(this.fragment);
            String no = this.orderBean.getNo();
            // A task that takes no photos (type 5 hides the grid) is picked up where the rider is.
            if (this.orderBean.getType() == 5) {
                orderViewModel.pickupOrder(no);
                return;
            }
            // Sends whatever the grid currently holds; no emptiness check is made here.
            orderViewModel.uploadPhotos(no, ((UploadImageLayout) this.fragment._$_findCachedViewById(R.id.gridView)).getImageList());
            return;
        }
        ToastUtilsKt.showToast("未获取到定位信息,请检查网络");
    }
}
