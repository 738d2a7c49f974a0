package com.qualanex.fishrun.ui.order;

import android.view.View;

import com.qualanex.fishrun.App;
import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.LocationBean;
import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.ui.order.request.OrderViewModel;
import com.qualanex.fishrun.widget.UploadImageLayout;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;

import java.util.List;

/**
 * Submits the arrival with the grid's images, but only when a location fix is present.
 */
final class SendClickListener implements View.OnClickListener {
    final OrderBean $orderBean;
    final OrderDetailFragment2 this$0;

    SendClickListener(OrderBean orderBean, OrderDetailFragment2 orderDetailFragment2) {
        this.$orderBean = orderBean;
        this.this$0 = orderDetailFragment2;
    }

    @Override
    public final void onClick(View view) {
        LocationBean locationBean = (LocationBean) App.Companion.getLocationEvents().getValue();
        boolean hasLocation = true;
        // A missing bean or any latitude at or below 0 counts as no fix. Only the toast is shown
        // then.
        if (locationBean == null || locationBean.getLat() <= 0) {
            hasLocation = false;
        }
        if (hasLocation) {
            // Throws if the fragment's view model was never assigned.
            OrderViewModel orderViewModel = OrderDetailFragment2.getViewModel(this.this$0);
            String no = this.$orderBean.getNo();
            // A task that takes no photos (type 5 hides the grid) is picked up where the rider is.
            if (this.$orderBean.getType() == 5) {
                orderViewModel.locationOrder(no);
                return;
            }
            UploadImageLayout uploadImageLayout = (UploadImageLayout) this.this$0._$_findCachedViewById(R.id.gridView);
            List<String> imageList = uploadImageLayout.getImageList();
            orderViewModel.uploadPhotos(no, imageList);
            return;
        }
        ToastUtilsKt.showToast("未获取到定位信息,请检查网络");
    }
}
