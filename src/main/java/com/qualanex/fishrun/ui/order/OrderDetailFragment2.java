package com.qualanex.fishrun.ui.order;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.AddressBean;
import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.ui.order.request.OrderViewModel;
import com.qualanex.fishrun.widget.UploadImageLayout;
import com.solrebex.net.ResultBean;
import com.solrebex.toolslibrary.base.BaseFragment;
import com.solrebex.toolslibrary.library.picture.PictureHelper;
import com.solrebex.toolslibrary.utils.LogUtils;
import com.solrebex.toolslibrary.utils.extension.View_ExtensionKt;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import pub.devrel.easypermissions.AfterPermissionGranted;

public final class OrderDetailFragment2 extends BaseFragment {

    public static final Factory Companion = new Factory(null);
    public OrderBean orderBean;
    private HashMap _$_findViewCache;
    private OrderViewModel viewModel;
    private final MutableLiveData<Long> tickLiveData = new MutableLiveData<>();
    private Observer<Long> tickObserver;
    private Disposable disposable;

    /**
     * Static accessor used by SendClickListener. It throws if called before processLogic has
     * assigned the view model.
     */
    public static final OrderViewModel getViewModel(OrderDetailFragment2 fragment) {
        OrderViewModel orderViewModel = fragment.viewModel;
        if (orderViewModel != null) {
            return orderViewModel;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    /**
     * EasyPermissions runs this again once request 10001 is granted. onSelect requests with the
     * same code, so the two numbers must stay equal.
     */
    @AfterPermissionGranted(10001)
    private final void hasPermission() {
        PictureHelper helper = getPictureHelper().setHasCrop(false).setHasCamera(true).setHasZip(true);
        OrderViewModel orderViewModel = this.viewModel;
        if (orderViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // The picker's max size comes from the activity-scoped view model, not from this fragment.
        helper.setMaxSize(orderViewModel.getRetryCount()).setHasZipDialog(true).takePhoto();
    }

    /**
     * Disposes any running subscription first, so only one stream ever feeds tickLiveData. Calling
     * this again restarts the count from zero.
     */
    public final void startCountdown() {
        stopCountdown();
        // ticks once per second on the main thread
        this.disposable = io.reactivex.Flowable.interval(1L, TimeUnit.SECONDS).onBackpressureDrop().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public final void accept(Long l) {
                OrderDetailFragment2.this.getTickLiveData().setValue(l);
            }
        });
    }

    /**
     * Does nothing when no countdown was started or it was already disposed. The field keeps the
     * disposed handle afterwards.
     */
    public final void stopCountdown() {
        Disposable current = this.disposable;
        if (current != null && !current.isDisposed()) {
            current.dispose();
        }
    }

    public final MutableLiveData<Long> getTickLiveData() {
        return this.tickLiveData;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Lazily caches views by id against the current view. Returns null while there is no view. A
     * null lookup result is stored but is looked up again next time.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    /**
     * Requires orderBean, which processLogic sets. Without it this throws after the base teardown
     * has already run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Object[] objArr = new Object[1];
        OrderBean orderBean2 = this.orderBean;
        if (orderBean2 != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(orderBean2.getStatus()));
            sb.append("");
            objArr[0] = sb.toString();
            LogUtils.e("onDestory", objArr);
            // Stopped here so ticks stop driving the action, which writes to views of the
            // destroyed hierarchy.
            stopCountdown();
            // Cleared so a recreated view hierarchy does not get views cached from the old one.
            _$_clearFindViewByIdCache();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("orderBean");
        throw null;
    }

    /**
     * An empty pick leaves the grid as it was.
     */
    @Override
    public void picturePickComplete(List<String> list, String str) {
        if (!list.isEmpty()) {
            ((UploadImageLayout) _$_findCachedViewById(R.id.gridView)).updateImages(list);
        }
    }

    @Override
    protected void liveDataListener() {
    }

    /**
     * Requires the shared view model's order result to already hold a ResultBean with non-null
     * data. Otherwise this throws before any view is filled.
     */
    @Override
    protected void processLogic() {
        // Scoped to the activity, so the order comes from whatever the activity or sibling
        // fragments loaded into this view model.
        ViewModel model = ViewModelProviders.of(requireActivity()).get(OrderViewModel.class);
        this.viewModel = (OrderViewModel) model;
        StringBuilder sb = new StringBuilder();
        sb.append("activity enter ==> ");
        Class<OrderDetailFragment2> cls = OrderDetailFragment2.class;
        sb.append(cls.getName());
        Log.e("Pty_Activity", sb.toString());
        ((UploadImageLayout) _$_findCachedViewById(R.id.gridView)).updateImages(kotlin.collections.CollectionsKt.emptyList());
        ((UploadImageLayout) _$_findCachedViewById(R.id.gridView)).setUploadManager(new UploadImageLayout.UploadManager() {
            @Override
            public void onSelect(int i, int j) {
                // Asks for camera and storage together under code 10001. On grant, hasPermission
                // opens the camera.
                List list = kotlin.collections.CollectionsKt.listOf(new String[]{"android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
                OrderDetailFragment2.this.requsetPerMission(10001, list);
            }

            @Override
            public void onDelete(int i, int j) {
            }
        });
        OrderViewModel orderViewModel = this.viewModel;
        if (orderViewModel != null) {
            ResultBean resultBean = (ResultBean) orderViewModel.getOrderLiveData().getValue();
            if (resultBean != null) {
                Object data = resultBean.getData();
                if (data != null) {
                    this.orderBean = (OrderBean) data;
                    // Drops the previous tick observer so a second run does not leave two actions
                    // firing per tick, whether or not the fragment is started.
                    if (this.tickLiveData.hasObservers()) {
                        Observer<Long> observer = this.tickObserver;
                        if (observer != null) {
                            this.tickLiveData.removeObserver(observer);
                        }
                    }
                    OrderBean orderBean2 = this.orderBean;
                    if (orderBean2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("orderBean");
                        throw null;
                    } else if (orderBean2.getRemark().length() > 0) {
                        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.noticeLl);
                        linearLayout.setVisibility(0);
                        TextView textView = (TextView) _$_findCachedViewById(R.id.noticeTv);
                        textView.setText(orderBean2.getRemark());
                    }
                    TextView textView2 = (TextView) _$_findCachedViewById(R.id.locationDesTv);
                    textView2.setText("请前往:");
                    // Without a first address, locationTv keeps whatever text it had.
                    AddressBean first_address = orderBean2.getFirst_address();
                    if (first_address != null) {
                        TextView textView3 = (TextView) _$_findCachedViewById(R.id.locationTv);
                        textView3.setText(first_address.getAddress());
                    }
                    // place name shared with the countdown text
                    Ref.ObjectRef rVar = new Ref.ObjectRef();
                    // Stays empty for any type the switch does not list. The arrive text and the
                    // countdown hint then end with no place name.
                    rVar.element = "";
                    TextView textView4 = (TextView) _$_findCachedViewById(R.id.orderPickTv);
                    textView4.setText(orderBean2.getOrder_no());
                    LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) _$_findCachedViewById(R.id.orderPickLl);
                    // Hidden by default. Types 1 and 2 always show it, and type 3 shows it only
                    // when store_id > 0.
                    View_ExtensionKt.hide(linearLayoutCompat);
                    TextView textView5 = (TextView) _$_findCachedViewById(R.id.step2nameTv);
                    // Default step-two label. Types 4 and 5 overwrite it below.
                    textView5.setText("送货");
                    // There is no default branch. Unknown types keep the layout's step-one label
                    // and hint texts.
                    switch (orderBean2.getType()) {
                        case 1:
                            TextView textView6 = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                            textView6.setText("取货");
                            rVar.element = "取货地点";
                            TextView textView7 = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                            textView7.setText("请先致电发货人确定地址和时间");
                            TextView textView8 = (TextView) _$_findCachedViewById(R.id.photoDesTv);
                            textView8.setText("为了避免货物纠纷，请在取货时\n进行确认并拍照存证");
                            LinearLayoutCompat linearLayoutCompat1 = (LinearLayoutCompat) _$_findCachedViewById(R.id.orderPickLl);
                            View_ExtensionKt.show(linearLayoutCompat1);
                            break;
                        case 2:
                            TextView textView9 = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                            textView9.setText("取货");
                            rVar.element = "取货地点";
                            TextView textView10 = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                            textView10.setText("请先致电发货人确定地址和时间");
                            TextView textView11 = (TextView) _$_findCachedViewById(R.id.photoDesTv);
                            textView11.setText("为了避免货物纠纷，请在取货时\n进行确认并拍照存证");
                            LinearLayoutCompat linearLayoutCompat2 = (LinearLayoutCompat) _$_findCachedViewById(R.id.orderPickLl);
                            View_ExtensionKt.show(linearLayoutCompat2);
                            break;
                        case 3:
                            if (orderBean2.getStore_id() > 0) {
                                LinearLayoutCompat linearLayoutCompat3 = (LinearLayoutCompat) _$_findCachedViewById(R.id.orderPickLl);
                                View_ExtensionKt.show(linearLayoutCompat3);
                            }
                            TextView textView12 = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                            textView12.setText("买货");
                            // A missing first address switches the place name to the
                            // nearby-purchase wording, which also flows into the countdown hint.
                            rVar.element = orderBean2.getFirst_address() == null ? "就近买货地点" : "买货地点";
                            TextView textView13 = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                            textView13.setText("请先致电买货人确定地址和时间");
                            TextView textView14 = (TextView) _$_findCachedViewById(R.id.photoDesTv);
                            textView14.setText("为了避免货物纠纷，请在买时\n进行确认并拍照存证");
                            break;
                        case 4:
                            TextView textView15 = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                            textView15.setText("到达排队地点");
                            rVar.element = "排队地点";
                            TextView textView16 = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                            textView16.setText("请先致电发单人确定地址和时间");
                            TextView textView17 = (TextView) _$_findCachedViewById(R.id.photoDesTv);
                            textView17.setText("为了避免货物纠纷，请在排队时\n进行现场拍照并存证");
                            TextView textView18 = (TextView) _$_findCachedViewById(R.id.step2nameTv);
                            textView18.setText("排队中");
                            TextView textView19 = (TextView) _$_findCachedViewById(R.id.sendTv);
                            textView19.setText("排队拍照");
                            break;
                        case 5:
                            // Type 5 hides the photo grid. A send click then picks the task up
                            // where the rider is.
                            UploadImageLayout uploadImageLayout = (UploadImageLayout) _$_findCachedViewById(R.id.gridView);
                            uploadImageLayout.setVisibility(8);
                            TextView textView20 = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                            textView20.setText("到达任务地点");
                            rVar.element = "任务地点";
                            TextView textView21 = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                            textView21.setText("请先致电发单人确定地址和时间");
                            TextView textView22 = (TextView) _$_findCachedViewById(R.id.step2nameTv);
                            textView22.setText("任务进行中");
                            break;
                    }
                    TextView textView23 = (TextView) _$_findCachedViewById(R.id.arriveDesTv);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("我已到达");
                    sb2.append((String) rVar.element);
                    textView23.setText(sb2.toString());
                    // Type 5 gets no countdown, so the time row keeps its layout defaults.
                    if (orderBean2.getType() != 5) {
                        Ref.ObjectRef rVar2 = new Ref.ObjectRef();
                        // The action reads rVar on every call. The place name chosen above is
                        // therefore what every later tick shows.
                        TimeCountdownAction timeCountdownAction = new TimeCountdownAction(orderBean2, rVar, this);
                        rVar2.element = timeCountdownAction;
                        // Run once now so the time row is filled at once instead of a second later
                        // on the first tick.
                        timeCountdownAction.invoke();
                        TickObserver<Long> tickObserver2 = new TickObserver<>(rVar2);
                        this.tickObserver = tickObserver2;
                        // Bound to the fragment's lifecycle, so ticks reach the action only while
                        // the fragment is at least started.
                        this.tickLiveData.observe(this, tickObserver2);
                        startCountdown();
                    }
                    ((TextView) _$_findCachedViewById(R.id.sendTv)).setOnClickListener(new SendClickListener(orderBean2, this));
                    ((TextView) _$_findCachedViewById(R.id.phoneTv)).setOnClickListener(new PhoneClickListener(orderBean2, this));
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    @Override
    protected int getLayoutId() {
        return 2131427499;
    }

    /**
     * Companion factory. create builds the fragment with no arguments; its order is read from the
     * shared view model in processLogic.
     */
    public static final class Factory {
        private Factory() {
        }

        /**
         * Companion is built through this constructor; the marker argument is ignored.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final OrderDetailFragment2 create() {
            return new OrderDetailFragment2();
        }
    }
}
