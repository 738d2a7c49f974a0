/*
 * Shows one order's details. processLogic reads the order number from the launching intent and
 * asks OrderViewModel to load it. OrderDetailCallback stores the returned OrderBean in orderbean
 * and calls showOrderDetail, which fills the labels and shows or hides rows. Views are looked up
 * through _$_findCachedViewById, so each id is searched once and then reused. onRetryLoad reuses
 * the stored no, so it relies on processLogic having run first.
 */
package com.qualanex.fishrun.ui.user.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.AddressBean;
import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.dialog.PrefUtils;
import com.qualanex.fishrun.ui.order.request.OrderViewModel;
import com.solrebex.net.ResultBean;
import com.solrebex.toolslibrary.base.BaseActivity;
import com.solrebex.toolslibrary.net.ViewLoadingStatus;
import com.solrebex.toolslibrary.net.bean.NetMsgBean;
import com.solrebex.toolslibrary.utils.DateUtils;
import com.solrebex.toolslibrary.utils.extension.View_ExtensionKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Date;
import java.util.HashMap;

public final class MyOrderDetailActivity extends BaseActivity {
    
    /**
     * Built on the first getViewModel call and then reused. LazyThreadSafetyMode.NONE means
     * creation is not synchronized.
     */
    private final Lazy viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE, new OrderViewModelLazyProvider(this, null, null));
    /**
     * Null until the load callback runs. showOrderDetail reads it without a null check, so it must
     * only be called after the callback assigns it.
     */
    private OrderBean orderbean;
    private String no;
    /**
     * Maps a view id to the View found for it. It is created on the first lookup and emptied by
     * _$_clearFindViewByIdCache.
     */
    private HashMap<Integer, View> viewCache;

    public final OrderViewModel getViewModel() {
        return (OrderViewModel) viewModel.getValue();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order_detail;
    }

    @Override
    public  void onRetryLoad(NetMsgBean errorMsgBean) {
        super.onRetryLoad(errorMsgBean);
        // Repeats the same detail request for the stored "no". The error status is left at its
        // default.
        getViewModel().loadOrder(no, ViewLoadingStatus.LOADING_VIEW);
    }

    @Override
    protected void liveDataListener() {
    }

    @Override
    protected void processLogic(Bundle bundle)  {
        setTopTitle("详情");
        // The "no" extra is required. If it is missing, throwNpe throws a NullPointerException
        // before any request is sent.
        String orderNo = getIntent().getStringExtra("no");
        if (orderNo == null) {
            Intrinsics.throwNpe();
        }
        no = orderNo;
        // The request shows the full loading view. Its successful result is passed to
        // OrderDetailCallback.
        subscribe(getViewModel().loadOrder(no, ViewLoadingStatus.LOADING_VIEW), new OrderDetailCallback());
    }

    @Override
    public void initViewClickListeners() {
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * On a cache miss it calls findViewById and stores the result. A null result is stored too,
     * but it still misses on the next call, so the search is repeated.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Adapts the result handler to Kotlin's one-argument function type. super(1) declares that
     * arity, and the generic invoke casts and forwards to the typed overload.
     */
    private  class OrderDetailCallback extends Lambda implements Function1 {
        OrderDetailCallback() {
            super(1);
        }

        public void invoke(ResultBean<OrderBean> it) {
            // A result with no data fails here with a NullPointerException. The order view is then
            // never filled.
            OrderBean data = it.getData();
            if (data == null) {
                Intrinsics.throwNpe();
            }
            orderbean = data;
            showOrderDetail();
        }

        @Override
        public Object invoke(Object obj) {
            invoke((ResultBean) obj);
            return Unit.INSTANCE;
        }
    }

    private void  showOrderDetail(){
        // The fee row is shown only for a non-empty value that parses to a non-zero number. For
        // example, "12.5" shows as "¥12.5", and "0.00" parses to 0 and hides the row. Text that is
        // not a number makes parseDouble throw NumberFormatException.
        if (orderbean.getService_fee()==null||orderbean.getService_fee().length()==0) {

            View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.feeLl));
        }else{
            if (Double.parseDouble (orderbean.getService_fee())==0){
                View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.feeLl));
            }else {
                ((TextView) _$_findCachedViewById(R.id.feeTv)).setText("¥"+orderbean.getService_fee());
                View_ExtensionKt.show((LinearLayout) _$_findCachedViewById(R.id.feeLl));
            }
        }
        // Uses the same rule as the fee row. Null, empty or zero hides the goods row; any other
        // number is shown with a "¥" prefix.
        if (orderbean.getGood_price()==null || orderbean.getGood_price().length()==0) {
            View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.goodsLl));
        }else{
            if (Double.parseDouble( orderbean.getGood_price())==0){
                View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.goodsLl));
            }else{
                ((TextView) _$_findCachedViewById(R.id.goodsTv)).setText("¥"+orderbean.getGood_price());
                View_ExtensionKt.show((LinearLayout) _$_findCachedViewById(R.id.goodsLl));
            }
        }
        // areEqual handles a null status. The reason row is shown only when the status is exactly
        // "1" and the remark has at least one character.
        if (Intrinsics.areEqual(orderbean.getInterven_status(), "1")&&orderbean.getInterven_remark().length() > 0) {
            ((TextView) _$_findCachedViewById(R.id.reason_tv)).setText(orderbean.getInterven_remark());
            View_ExtensionKt.show((LinearLayout) _$_findCachedViewById(R.id.reasonLl));
        } else {
            View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.reasonLl));
        }
        ((TextView) _$_findCachedViewById(R.id.orderNoTv)).setText(orderbean.getNo());
        // timestamps are in seconds
        ((TextView) _$_findCachedViewById(R.id.myOrderCreateTimeTv)).setText(DateUtils.date2String(new Date(orderbean.getCreate_time() * 1000L)));
        // When there is no finish time, the completion-time view keeps whatever text the layout
        // gave it.
        Number finishTime = orderbean.getFinish_time();
        if (finishTime!=null) {
            ((TextView) _$_findCachedViewById(R.id.myOrderCompeteTimeTv)).setText(DateUtils.date2String(new Date(finishTime.longValue() * 1000)));
        }
        // Each address block is filled only when its AddressBean is present. Otherwise the views
        // keep their layout text, and this method does not hide the rows.
        AddressBean firstAddress = orderbean.getFirst_address();
        if (firstAddress!=null) {
            ((TextView) _$_findCachedViewById(R.id.startLocationTv)).setText(firstAddress.getAddress());
            ((TextView) _$_findCachedViewById(R.id.startPhotoTv)).setText(firstAddress.getPhone());
        }
        AddressBean lastAddress = orderbean.getLast_address();
        if (lastAddress!=null) {
            ((TextView) _$_findCachedViewById(R.id.endLocationTv)).setText(lastAddress.getAddress());
            ((TextView) _$_findCachedViewById(R.id.endPhoneTv)).setText(lastAddress.getPhone());
        }
        ((TextView) _$_findCachedViewById(R.id.distanceTv)).setText(orderbean.getMileage() + "km");
        ((TextView) _$_findCachedViewById(R.id.typeTv)).setText(orderbean.getGoods_type_name());
        ((TextView) _$_findCachedViewById(R.id.msgTv)).setText(orderbean.getRemark());
        ((TextView) _$_findCachedViewById(R.id.moneyTv)).setText(orderbean.getMoney() + "元");
        ((TextView) _$_findCachedViewById(R.id.couponTv)).setText(orderbean.getCoupon_money() + "元");
        // Picks the header title, the tag background and text, and the labels from the order type.
        // Type values 1 to 5 each have a branch. Any other value leaves the title and tag as they
        // were set earlier.
        int type = orderbean.getType();
        // These are single-location orders. The end-address rows are hidden, and the start rows
        // and the type label get different captions.
        if (type == 5) {
            getTopTitleTv().setText("万能帮帮·" + orderbean.getGoods_type_name());
            ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setBackgroundResource(R.mipmap.order_tag_all_help);
            ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setText("万能帮帮");
            View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.endLocationLl));
            View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.endPhoneLl));
            ((TextView) _$_findCachedViewById(R.id.startLocationDesTv)).setText("帮帮地址");
            ((TextView) _$_findCachedViewById(R.id.startPhoneDesTv)).setText("发单人电话");
            ((TextView) _$_findCachedViewById(R.id.typeDesTv)).setText("服务类型");
        } else if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    // Does the same as type 5 and also shows the service-time row. The spend time
                    // is multiplied by 60 before PrefUtils.formatDuration formats it, so 15 is
                    // passed as 900.
                    if (type == 4) {
                        getTopTitleTv().setText("帮我排·" + orderbean.getGoods_type_name());
                        ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setBackgroundResource(R.mipmap.order_tag_queue);
                        ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setText("帮我排");
                        View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.endLocationLl));
                        View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.endPhoneLl));
                        ((TextView) _$_findCachedViewById(R.id.startLocationDesTv)).setText("排队地址");
                        ((TextView) _$_findCachedViewById(R.id.startPhoneDesTv)).setText("发单人电话");
                        View_ExtensionKt.show((LinearLayout) _$_findCachedViewById(R.id.serverTimeLl));
                        ((TextView) _$_findCachedViewById(R.id.serverTimeTv)).setText(PrefUtils.formatDuration(orderbean.getSpend_time() * 60));
                        ((TextView) _$_findCachedViewById(R.id.typeDesTv)).setText("排队类型");
                    }
                } else {
                    // Type 3 shares the errand tag image with types 1 and 2. Only the tag text and
                    // the title prefix differ.
                    getTopTitleTv().setText("帮我买·" + orderbean.getGoods_type_name());
                    ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setBackgroundResource(R.mipmap.order_tag_errand);
                    ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setText("帮我买");
                }
            } else {
                getTopTitleTv().setText("帮我送·" + orderbean.getGoods_type_name());
                ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setBackgroundResource(R.mipmap.order_tag_errand);
                ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setText("帮我送");
                // For type 2, a missing first address also hides the start location and start
                // phone rows, on top of leaving their text unset.
                if (orderbean.getFirst_address() == null) {
                    View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.startLocationLl));
                    View_ExtensionKt.hide((LinearLayout) _$_findCachedViewById(R.id.startPhotoLl));
                }
            }
        } else {
            // For type 1, only the title and tag change. The address rows follow the generic
            // handling above.
            getTopTitleTv().setText("帮我取·" + orderbean.getGoods_type_name());
            ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setBackgroundResource(R.mipmap.order_tag_errand);
            ((TextView) _$_findCachedViewById(R.id.orderTileTv)).setText("帮我取");
        }
    }
}
