/*
 * Builds the order detail step screen for a rider. processLogic reads the current order from an
 * activity-scoped OrderViewModel, fills the labels by order type, and wires up the photo grid and
 * the send and phone buttons. For every type except 5 it runs a once-per-second RxJava interval
 * that writes to tickLiveData. A TickObserver bound to the fragment forwards each tick to a
 * TimeCountdownAction, which redraws the time hint. processLogic must run before getViewModel,
 * onDestroyView or a send click, since each of these needs viewModel or orderBean to be set.
 */
package com.qualanex.fishrun.ui.order;

import android.Manifest;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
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

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import pub.devrel.easypermissions.AfterPermissionGranted;

public final class OrderDetailFragment2 extends BaseFragment {

    /**
     * Holds the Factory whose create() returns a new fragment with no arguments.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * Set by processLogic from the view model's order data. onDestroyView throws if it was never
     * assigned.
     */
    public OrderBean orderBean;
    /**
     * Views cached by id. It is created lazily by _$_findCachedViewById and emptied in
     * onDestroyView so that a recreated view hierarchy does not get the old views back.
     */
    private HashMap _$_findViewCache;
    private OrderViewModel viewModel;
    /**
     * Latest interval tick, set on the main thread by the countdown subscription and observed
     * through tickObserver.
     */
    private final MutableLiveData<Long> tickLiveData = new MutableLiveData<>();
    /**
     * Kept so that a later processLogic run can remove it before it registers a new one.
     */
    private Observer<Long> tickObserver;
    /**
     * Current interval subscription. startCountdown replaces it, and stopCountdown disposes it but
     * leaves the field set.
     */
    private Disposable disposable;

    /**
     * Static accessor used by SendClickListener. It throws when processLogic has not yet assigned
     * viewModel.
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
     * Runs once the permissions for request code 10001 are granted, the same code that the grid's
     * onSelect passes to requestPermission. It opens a camera-enabled picker with no crop and with
     * compression, capped at the view model's maximum photo count.
     */
    @AfterPermissionGranted(10001)
    private final void hasPermission() {
        PictureHelper helper = getPictureHelper().setHasCrop(false).setHasCamera(true).setHasZip(true);
        OrderViewModel orderViewModel = this.viewModel;
        if (orderViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        helper.setMaxSize(orderViewModel.getMaxPhotoCount()).setHasZipDialog(true).takePhoto();
    }

    public final void startCountdown() {
        // Disposing first keeps a single interval running. Without it, a second call would add a
        // second subscription and push two ticks every second.
        stopCountdown();
        // ticks once per second on the main thread
        this.disposable = Flowable.interval(1L, TimeUnit.SECONDS).onBackpressureDrop().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public final void accept(Long tick) {
                // LiveData.setValue must be called on the main thread, and observeOn guarantees
                // that. The tick counts up from 0, but TickObserver ignores its value.
                OrderDetailFragment2.this.getTickLiveData().setValue(tick);
            }
        });
    }

    /**
     * Can be called repeatedly or before any start, because a null or already disposed
     * subscription is left alone.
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
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * On a cache miss it searches the current root view and stores the result. A stored null still
     * misses on the next call, because get returns null, so the lookup is repeated.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(id);
        if (view != null) {
            return view;
        }
        // getView() is null before the view is created and after it is destroyed, so callers can
        // get null here.
        View root = getView();
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        this._$_findViewCache.put(id, found);
        return found;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OrderBean order = this.orderBean;
        if (order != null) {
            LogUtils.e("onDestory", new Object[]{String.valueOf(order.getStatus())});
            // Stops the interval so that no ticks arrive while there is no view to draw on.
            stopCountdown();
            _$_clearFindViewByIdCache();
            return;
        }
        // Reached when processLogic never assigned orderBean. In that case neither the countdown
        // stop nor the cache clear runs.
        Intrinsics.throwUninitializedPropertyAccessException("orderBean");
        throw null;
    }

    @Override
    public void picturePickComplete(List<String> photos, String tag) {
        // An empty pick result leaves the grid untouched.
        if (!photos.isEmpty()) {
            ((UploadImageLayout) _$_findCachedViewById(R.id.gridView)).updateImages(photos);
        }
    }

    @Override
    protected void liveDataListener() {
    }

    @Override
    protected void processLogic() {
        // Scoping to the activity gives every fragment of the same activity one shared
        // OrderViewModel, and so the same order data.
        this.viewModel = ViewModelProviders.of(requireActivity()).get(OrderViewModel.class);
        Log.e("Pty_Activity", "activity enter ==> " + OrderDetailFragment2.class.getName());
        ((UploadImageLayout) _$_findCachedViewById(R.id.gridView)).updateImages(CollectionsKt.emptyList());
        ((UploadImageLayout) _$_findCachedViewById(R.id.gridView)).setUploadManager(new UploadImageLayout.UploadManager() {
            @Override
            public void onSelect(int position, int remain) {
                // position and remain are ignored. Every selection asks for camera and storage
                // access under code 10001.
                OrderDetailFragment2.this.requestPermission(10001, CollectionsKt.listOf(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}));
            }

            @Override
            public void onDelete(int position, int count) {
            }
        });
        OrderViewModel orderViewModel = this.viewModel;
        if (orderViewModel != null) {
            // Reads the current value once instead of observing it. A null result or null data
            // throws further down.
            ResultBean<OrderBean> resultBean = orderViewModel.getOrderLiveData().getValue();
            if (resultBean != null) {
                OrderBean data = resultBean.getData();
                if (data != null) {
                    this.orderBean = data;
                    // Drops the previous tick observer so a second run does not leave two actions
                    // firing per tick, whether or not the fragment is started.
                    if (this.tickLiveData.hasObservers()) {
                        Observer<Long> observer = this.tickObserver;
                        if (observer != null) {
                            this.tickLiveData.removeObserver(observer);
                        }
                    }
                    OrderBean order = this.orderBean;
                    if (order == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("orderBean");
                        throw null;
                    } else if (order.getRemark().length() > 0) {
                        _$_findCachedViewById(R.id.noticeLl).setVisibility(View.VISIBLE);
                        ((TextView) _$_findCachedViewById(R.id.noticeTv)).setText(order.getRemark());
                    }
                    ((TextView) _$_findCachedViewById(R.id.locationDesTv)).setText("请前往:");
                    // A null first address leaves locationTv with its layout text.
                    AddressBean first_address = order.getFirst_address();
                    if (first_address != null) {
                        ((TextView) _$_findCachedViewById(R.id.locationTv)).setText(first_address.getAddress());
                    }
                    // place name shared with the countdown text
                    Ref.ObjectRef locationName = new Ref.ObjectRef();
                    // The empty default stays for any type without a case, so the arrive text then
                    // ends at its prefix.
                    locationName.element = "";
                    ((TextView) _$_findCachedViewById(R.id.orderPickTv)).setText(order.getOrder_no());
                    // Hidden by default. Types 1 and 2 show it, and type 3 shows it only when
                    // store_id is above zero.
                    View_ExtensionKt.hide(_$_findCachedViewById(R.id.orderPickLl));
                    ((TextView) _$_findCachedViewById(R.id.step2nameTv)).setText("送货");
                    // step2nameTv was set before the switch as a default, and only types 4 and 5
                    // override it. Any other type keeps the layout's step 1 label.
                    switch (order.getType()) {
                        case 1:
                            ((TextView) _$_findCachedViewById(R.id.step1nameTv)).setText("取货");
                            locationName.element = "取货地点";
                            ((TextView) _$_findCachedViewById(R.id.phoneDesTv)).setText("请先致电发货人确定地址和时间");
                            ((TextView) _$_findCachedViewById(R.id.photoDesTv)).setText("为了避免货物纠纷，请在取货时\n进行确认并拍照存证");
                            View_ExtensionKt.show(_$_findCachedViewById(R.id.orderPickLl));
                            break;
                        case 2:
                            ((TextView) _$_findCachedViewById(R.id.step1nameTv)).setText("取货");
                            locationName.element = "取货地点";
                            ((TextView) _$_findCachedViewById(R.id.phoneDesTv)).setText("请先致电发货人确定地址和时间");
                            ((TextView) _$_findCachedViewById(R.id.photoDesTv)).setText("为了避免货物纠纷，请在取货时\n进行确认并拍照存证");
                            View_ExtensionKt.show(_$_findCachedViewById(R.id.orderPickLl));
                            break;
                        case 3:
                            if (order.getStore_id() > 0) {
                                View_ExtensionKt.show(_$_findCachedViewById(R.id.orderPickLl));
                            }
                            ((TextView) _$_findCachedViewById(R.id.step1nameTv)).setText("买货");
                            // With no first address, type 3 uses the nearby-purchase place name
                            // instead.
                            locationName.element = order.getFirst_address() == null ? "就近买货地点" : "买货地点";
                            ((TextView) _$_findCachedViewById(R.id.phoneDesTv)).setText("请先致电买货人确定地址和时间");
                            ((TextView) _$_findCachedViewById(R.id.photoDesTv)).setText("为了避免货物纠纷，请在买时\n进行确认并拍照存证");
                            break;
                        // Queue orders also relabel the second step and the send button.
                        case 4:
                            ((TextView) _$_findCachedViewById(R.id.step1nameTv)).setText("到达排队地点");
                            locationName.element = "排队地点";
                            ((TextView) _$_findCachedViewById(R.id.phoneDesTv)).setText("请先致电发单人确定地址和时间");
                            ((TextView) _$_findCachedViewById(R.id.photoDesTv)).setText("为了避免货物纠纷，请在排队时\n进行现场拍照并存证");
                            ((TextView) _$_findCachedViewById(R.id.step2nameTv)).setText("排队中");
                            ((TextView) _$_findCachedViewById(R.id.sendTv)).setText("排队拍照");
                            break;
                        case 5:
                            // Type 5 hides the photo grid. A send click then picks the task up
                            // where the rider is.
                            _$_findCachedViewById(R.id.gridView).setVisibility(View.GONE);
                            ((TextView) _$_findCachedViewById(R.id.step1nameTv)).setText("到达任务地点");
                            locationName.element = "任务地点";
                            ((TextView) _$_findCachedViewById(R.id.phoneDesTv)).setText("请先致电发单人确定地址和时间");
                            ((TextView) _$_findCachedViewById(R.id.step2nameTv)).setText("任务进行中");
                            break;
                    }
                    ((TextView) _$_findCachedViewById(R.id.arriveDesTv)).setText("我已到达" + (String) locationName.element);
                    // Type 5 gets no timer. No observer is registered, and tickObserver keeps
                    // pointing at the one removed above.
                    if (order.getType() != 5) {
                        // The holder lets TickObserver call the action through a shared reference
                        // instead of holding it directly.
                        Ref.ObjectRef actionRef = new Ref.ObjectRef();
                        // The action reads locationName on every call. The place name chosen above
                        // is therefore what every later tick shows.
                        TimeCountdownAction timeCountdownAction = new TimeCountdownAction(order, locationName, this);
                        actionRef.element = timeCountdownAction;
                        // Called once here because the first interval tick arrives only after one
                        // second.
                        timeCountdownAction.invoke();
                        TickObserver<Long> observer = new TickObserver<>(actionRef);
                        this.tickObserver = observer;
                        // With the fragment as owner, ticks are delivered only while it is
                        // started. When it starts again, LiveData redelivers the latest tick,
                        // which redraws the hint.
                        this.tickLiveData.observe(this, observer);
                        startCountdown();
                    }
                    // Both listeners capture this run's order object.
                    _$_findCachedViewById(R.id.sendTv).setOnClickListener(new SendClickListener(order, this));
                    _$_findCachedViewById(R.id.phoneTv).setOnClickListener(new PhoneClickListener(order, this));
                    return;
                }
                // Reached when the result holds no order data.
                Intrinsics.throwNpe();
                throw null;
            }
            // Reached when the order LiveData has no value yet.
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_detail2;
    }

    /**
     * The constructor that takes a DefaultConstructorMarker is the public way to build this
     * holder, and it ignores the marker.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final OrderDetailFragment2 create() {
            return new OrderDetailFragment2();
        }
    }
}
