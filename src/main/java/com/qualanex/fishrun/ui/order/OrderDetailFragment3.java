/*
 * Shows the active step of an order: processLogic reads the current order from an activity-scoped
 * OrderViewModel and fills step names, address, phone rows and hint texts according to the order
 * type. For every type except 5 it also runs a one-second countdown. An RxJava interval pushes
 * tick counts into a LiveData, whose observer reruns one updater closure that recomputes remaining
 * or overdue time from the order's second-based timestamps and restyles the time panel. Click
 * handlers dial contact numbers or call sendOrder on the view model. processLogic needs the view
 * to exist, because every view lookup goes through an id-keyed cache that onDestroyView clears.
 */
package com.qualanex.fishrun.ui.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.AddressBean;
import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.bean.OrderBeanKt;
import com.qualanex.fishrun.dialog.PrefUtils;
import com.qualanex.fishrun.ui.order.request.OrderViewModel;
import com.qualanex.fishrun.widget.ConfirmDialog;
import com.qualanex.fishrun.widget.DialogFactory;
import com.solrebex.net.ResultBean;
import com.solrebex.toolslibrary.base.BaseFragment;
import com.solrebex.toolslibrary.utils.DateUtils;
import com.solrebex.toolslibrary.utils.IntentUtils;
import com.solrebex.toolslibrary.utils.LogUtils;
import com.solrebex.toolslibrary.utils.SpanUtils;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;
import com.solrebex.toolslibrary.utils.extension.View_ExtensionKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * The fragment carries no arguments; everything it shows comes from the order result already held
 * by the activity's OrderViewModel, so that result must be posted before processLogic runs.
 */
public final class OrderDetailFragment3 extends BaseFragment {
    /**
     * Shared creator instance; the null passed here selects Factory's public marker constructor,
     * which delegates to the private one.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Handle of the running interval. It is null before the first startTicking and keeps pointing
     * at the disposed handle after stopTicking.
     */
    private Disposable timerSubscription;
    /**
     * Kept so a later processLogic call on the same instance can detach the previous updater's
     * observer before attaching a new one.
     */
    private Observer<Long> tickObserver;
    /**
     * Only the arrival of a value matters here; the tick count itself is ignored by the observer,
     * which simply reruns the updater.
     */
    private final MutableLiveData<Long> tickData = new MutableLiveData<>();
    private OrderViewModel viewModel;
    /**
     * Maps view id to the View found under getView(), so repeated lookups inside the per-second
     * updater skip findViewById.
     */
    private HashMap _$_findViewCache;
    /**
     * Assigned in processLogic and read again by the log call in onDestroyView, so processLogic
     * must have run before the view is destroyed.
     */
    public OrderBean orderBean;

    /**
     * Static accessor used by the click callbacks; it throws if called before processLogic has
     * assigned viewModel.
     */
    public static final OrderViewModel getViewModel(OrderDetailFragment3 receiver) {
        OrderViewModel orderViewModel = receiver.viewModel;
        if (orderViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        return orderViewModel;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_detail3;
    }

    @Override
    protected void liveDataListener() {
    }

    /**
     * Disposes any earlier interval first, so at most one subscription feeds tickData and the
     * updater runs once per second rather than once per subscription.
     */
    public final void startTicking() {
        stopTicking();
        // The interval's first value, 0, arrives one second after subscribing, which is why
        // processLogic also calls the updater directly before starting.
        this.timerSubscription = Observable.
                interval(1, TimeUnit.SECONDS).
                share().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Long>() {
                    @Override
                    public final void accept(Long t) {
                        // setValue must run on the main thread; observeOn(mainThread) above
                        // guarantees that for every tick.
                        getTickData().setValue(t);
                    }
                });
    }


    /**
     * Calling this twice, or before any startTicking, does nothing, because of the null and
     * isDisposed checks.
     */
    public final void stopTicking() {
        Disposable disposable = timerSubscription;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public final MutableLiveData<Long> getTickData() {
        return tickData;
    }

    @Override
    public void onDestroyView() {
        // Ticks are stopped here, so no updater run touches views after the hierarchy is gone, and
        // the cache is cleared so a new hierarchy is not served old View objects.
        super.onDestroyView();
        LogUtils.e("onDestory", "" + orderBean.getStatus() + "");
        stopTicking();
        _$_clearFindViewByIdCache();
    }

    @Override
    protected void processLogic() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Scoped to the activity, so this is the same OrderViewModel instance the activity and its
        // other fragments use, and it already holds the loaded order.
        OrderViewModel viewModel = ViewModelProviders.of(activity).get(OrderViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(ac…serViewModel::class.java)");
        this.viewModel = viewModel;
        OrderViewModel orderViewModel = this.viewModel;
        if (orderViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // getValue returns the last posted result without waiting; if nothing was posted yet, or
        // the result has no data, the NPE branches below end processLogic.
        ResultBean<OrderBean> baseResult = orderViewModel.getOrderLiveData().getValue();
        if (baseResult == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        OrderBean data = baseResult.getData();
        if (data == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.orderBean = data;
        // The observer is bound to the fragment's lifecycle rather than the view's, so it survives
        // view recreation; removing the old one avoids two updaters firing per tick.
        if (tickData.hasObservers()) {
            Observer<Long> observer = tickObserver;
            if (observer != null) {
                tickData.removeObserver(observer);
            }
        }
        // Captured as a final local so the anonymous listeners and the updater all read this one
        // snapshot, not whatever orderBean later holds.
        final OrderBean bean = this.orderBean;
        if (bean == null) {
            Intrinsics.throwUninitializedPropertyAccessException("orderBean");
            throw null;
        }
        ((TextView) _$_findCachedViewById(R.id.phoneOneTv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Uses the first address for this upper phone row; getTelPhone yields an empty
                // string when no number is found, which triggers the toast instead of a dial
                // intent.
                String telPhone = OrderBeanKt.getTelPhone(bean.getFirst_address(), bean.getUser_info());
                if (telPhone.length() == 0) {
                    ToastUtilsKt.showToast("未获取到联系人电话");
                } else {
                    startActivity(IntentUtils.getDialIntent(telPhone));
                }
            }
        });


        //重要提示
        if (bean.getRemark().length() > 0) {
            // The notice panel is only made visible when there is a remark; with an empty remark
            // it keeps the visibility set in the layout.
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.noticeLl);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout, "noticeLl");
            linearLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) _$_findCachedViewById(R.id.noticeTv);
            Intrinsics.checkExpressionValueIsNotNull(textView, "noticeTv");
            textView.setText(bean.getRemark());
        }
        // Defaults for all types: a "go to" label and the last address. Types 4 and 5 overwrite
        // locationTv with the first address.
        TextView textView = (TextView) _$_findCachedViewById(R.id.locationDesTv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "locationDesTv");
        textView.setText("请前往:");
        AddressBean last_address = bean.getLast_address();
        if (last_address != null) {
            TextView textView2 = (TextView) _$_findCachedViewById(R.id.locationTv);
            Intrinsics.checkExpressionValueIsNotNull(textView2, "locationTv");
            textView2.setText(last_address.getAddress());
        }
        // Destination label used by the countdown text of the non-queue types; it is held in a Ref
        // so the updater closure can read it, and stays empty for type values outside 1 to 5.
        final Ref.ObjectRef locationDes = new Ref.ObjectRef();
        locationDes.element = "";

        TextView textView4 = (TextView) _$_findCachedViewById(R.id.step2nameTv);
        Intrinsics.checkExpressionValueIsNotNull(textView4, "step2nameTv");
        textView4.setText("送货");
        // The order number is filled in but its row starts hidden; types 1 and 2 always reveal it,
        // type 3 only when the store id is positive.
        TextView textView5 = (TextView) _$_findCachedViewById(R.id.orderPickTv);
        Intrinsics.checkExpressionValueIsNotNull(textView5, "orderPickTv");
        textView5.setText(bean.getOrder_no());
        LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) _$_findCachedViewById(R.id.orderPickLl);
        Intrinsics.checkExpressionValueIsNotNull(linearLayoutCompat, "orderPickLl");
        View_ExtensionKt.hide(linearLayoutCompat);
        // Types 1 and 2 set identical texts; 3 names step one buying; 4 is queueing at a place; 5
        // is an on-site task that also hides the phone row. Any other value keeps the defaults
        // above.
        switch (bean.getType()) {
            case 1:
                TextView textView6 = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                Intrinsics.checkExpressionValueIsNotNull(textView6, "step1nameTv");
                textView6.setText("取货");
                locationDes.element = "收货地点";
                TextView textView7 = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                Intrinsics.checkExpressionValueIsNotNull(textView7, "phoneDesTv");
                textView7.setText("我已到达收货指定地点，联系收\n货人签收");
                TextView textView8 = (TextView) _$_findCachedViewById(R.id.arriveDesTv);
                Intrinsics.checkExpressionValueIsNotNull(textView8, "arriveDesTv");
                textView8.setText("我已完成任务，点击\"完成任务\"按\n钮发送收货码至收货人手机");
                LinearLayoutCompat pickLayout1 = (LinearLayoutCompat) _$_findCachedViewById(R.id.orderPickLl);
                Intrinsics.checkExpressionValueIsNotNull(pickLayout1, "orderPickLl");
                View_ExtensionKt.show(pickLayout1);
                break;
            case 2:
                TextView textView9 = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                Intrinsics.checkExpressionValueIsNotNull(textView9, "step1nameTv");
                textView9.setText("取货");
                locationDes.element = "收货地点";
                TextView textView10 = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                Intrinsics.checkExpressionValueIsNotNull(textView10, "phoneDesTv");
                textView10.setText("我已到达收货指定地点，联系收\n货人签收");
                TextView textView11 = (TextView) _$_findCachedViewById(R.id.arriveDesTv);
                Intrinsics.checkExpressionValueIsNotNull(textView11, "arriveDesTv");
                textView11.setText("我已完成任务，点击\"完成任务\"按\n钮发送收货码至收货人手机");
                LinearLayoutCompat pickLayout2 = (LinearLayoutCompat) _$_findCachedViewById(R.id.orderPickLl);
                Intrinsics.checkExpressionValueIsNotNull(pickLayout2, "orderPickLl");
                View_ExtensionKt.show(pickLayout2);
                break;
            case 3:
                // A store id of 0 or less keeps the order number row hidden for type 3.
                if (bean.getStore_id() > 0) {
                    LinearLayoutCompat linearLayoutCompat2 = (LinearLayoutCompat) _$_findCachedViewById(R.id.orderPickLl);
                    Intrinsics.checkExpressionValueIsNotNull(linearLayoutCompat2, "orderPickLl");
                    View_ExtensionKt.show(linearLayoutCompat2);
                }
                TextView step1View = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                Intrinsics.checkExpressionValueIsNotNull(step1View, "step1nameTv");
                step1View.setText("买货");
                locationDes.element = "送货地点";
                textView6 = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                Intrinsics.checkExpressionValueIsNotNull(textView6, "phoneDesTv");
                textView6.setText("我已到达收货指定地点，联系收\n货人签收");
                TextView textView13 = (TextView) _$_findCachedViewById(R.id.arriveDesTv);
                Intrinsics.checkExpressionValueIsNotNull(textView13, "arriveDesTv");
                textView13.setText("我已完成任务，点击\"完成任务\"按\n钮发送收货码至收货人手机");
                break;
            case 4:
                // The last_address variable is reused to hold the first address, so type 4 shows
                // the first address in locationTv.
                last_address = bean.getFirst_address();
                if (last_address != null) {
                    textView = (TextView) _$_findCachedViewById(R.id.locationTv);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "locationTv");
                    textView.setText(last_address.getAddress());

                }
                textView = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                Intrinsics.checkExpressionValueIsNotNull(textView, "step1nameTv");
                textView.setText("到达排队地点");
                locationDes.element = "排队地点";
                TextView textView14 = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                Intrinsics.checkExpressionValueIsNotNull(textView14, "phoneDesTv");
                textView14.setText("有特殊情况？请联系发单人");
                textView14 = (TextView) _$_findCachedViewById(R.id.step2nameTv);
                Intrinsics.checkExpressionValueIsNotNull(textView14, "step2nameTv");
                textView14.setText("排队中");
                textView13 = (TextView) _$_findCachedViewById(R.id.arriveDesTv);
                Intrinsics.checkExpressionValueIsNotNull(textView13, "arriveDesTv");
                textView13.setText("我已完成任务，点击\"完成任务\"按\n钮发送验证码至发单人手机");
                break;
            case 5:
                // Type 5 removes the phone row entirely with gone, so it takes no space in the
                // layout.
                LinearLayout phoneLayout = (LinearLayout) _$_findCachedViewById(R.id.phoneLl);
                Intrinsics.checkExpressionValueIsNotNull(phoneLayout, "phoneLl");
                View_ExtensionKt.gone(phoneLayout);
                AddressBean first_address = bean.getFirst_address();
                if (first_address != null) {
                    TextView textView15 = (TextView) _$_findCachedViewById(R.id.locationTv);
                    Intrinsics.checkExpressionValueIsNotNull(textView15, "locationTv");
                    textView15.setText(first_address.getAddress());
                }
                TextView step1nameView = (TextView) _$_findCachedViewById(R.id.step1nameTv);
                Intrinsics.checkExpressionValueIsNotNull(step1nameView, "step1nameTv");
                step1nameView.setText("到达任务地点");
                locationDes.element = "任务地点";
                TextView phoneDesView = (TextView) _$_findCachedViewById(R.id.phoneDesTv);
                Intrinsics.checkExpressionValueIsNotNull(phoneDesView, "phoneDesTv");
                phoneDesView.setText("请先致电发单人确定地址和时间");
                TextView arrviDesView = (TextView) _$_findCachedViewById(R.id.arriveDesTv);
                Intrinsics.checkExpressionValueIsNotNull(arrviDesView, "arriveDesTv");
                arrviDesView.setText("我已完成任务，点击\"完成任务\"按\n钮发送验证码至发单人手机");
                TextView step2View = (TextView) _$_findCachedViewById(R.id.step2nameTv);
                Intrinsics.checkExpressionValueIsNotNull(step2View, "step2nameTv");
                step2View.setText("任务进行中");
                break;
            default:
                break;
        }
        // Type 5 gets no countdown: the time panel is hidden and no interval is started.
        if (bean.getType() != 5) {
            // 开启定时任务帮助更新时间给用户看剩余
            final Function0<Unit> updater = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (bean.getType() == 4) {

                        // A start time of 0 means none was set, and the expected-arrival path
                        // below is used instead.
                        if (bean.getStart_time() != 0L) {
                            // Order times are in seconds and multiplied by 1000 to compare with
                            // currentTimeMillis; a start_time of 1000 becomes 1,000,000 ms.
                            long startTime = bean.getStart_time() * 1000;
                            long diff = startTime - System.currentTimeMillis();
                            // The absolute value lets the same formatting serve both a future
                            // start and an elapsed one.
                            String diffInStr = DateUtils.INSTANCE.millis2FitTimeFormat(Math.abs(diff), 4);
                            // A positive difference means queueing has not started yet, so the
                            // panel uses the warning background and colors and counts down to the
                            // start.
                            if (diff > 0) {
                                LinearLayout timeLayout = (LinearLayout) _$_findCachedViewById(R.id.timeLl);
                                timeLayout.setBackgroundResource(R.drawable.bg_time_warn);
                                TextView timeDesView = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                timeDesView.setTextColor(getResources().getColor(R.color.time_text_warn));
                                TextView timeView = (TextView) _$_findCachedViewById(R.id.timeTv);
                                timeView.setTextColor(getResources().getColor(R.color.time_text_warn));
                                TextView timeDesView2 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                Intrinsics.checkExpressionValueIsNotNull(timeDesView2, "timeDesTv");
                                timeDesView2.setText("当前订单还未到开始排队时间");
                                TextView timeView2 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                Intrinsics.checkExpressionValueIsNotNull(timeView2, "timeTv");
                                timeView2.setText("（距离开始还剩" + diffInStr + "）");

                            } else {
                                long startTime1 = bean.getStart_time();
                                long spendTime = bean.getSpend_time();
                                // Queue end is start plus spend_time minutes: start_time 1000 s
                                // and spend_time 30 give (1000 + 1800) * 1000 = 2,800,000 ms.
                                long endTime = (startTime1 + spendTime * 60) * 1000;
                                long diff1 = endTime - System.currentTimeMillis();
                                diffInStr = DateUtils.INSTANCE.millis2FitTimeFormat(Math.abs(diff1), 4);

                                LinearLayout timeLayout2 = (LinearLayout) _$_findCachedViewById(R.id.timeLl);
                                timeLayout2.setBackgroundResource(R.drawable.bg_time_normal);
                                TextView timeDesView3 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                timeDesView3.setTextColor(getResources().getColor(R.color.time_text_normal));
                                TextView timeView3 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                timeView3.setTextColor(getResources().getColor(R.color.time_text_highlight));
                                // Once the queue end has passed, the countdown text is hidden, the
                                // panel reads as finished and ticking stops, so the updater is not
                                // called again for this view.
                                if (diff1 < 0) {
                                    TextView timeView4 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                    Intrinsics.checkExpressionValueIsNotNull(timeView4, "timeTv");
                                    timeView4.setVisibility(View.GONE);
                                    TextView timeView5 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                    Intrinsics.checkExpressionValueIsNotNull(timeView5, "timeDesTv");
                                    timeView5.setText("排队已完成");
                                    stopTicking();
                                } else {
                                    TextView timeView6 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                    Intrinsics.checkExpressionValueIsNotNull(timeView6, "timeTv");
                                    timeView6.setVisibility(View.VISIBLE);
                                    TextView timeDesView6 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                    Intrinsics.checkExpressionValueIsNotNull(timeDesView6, "timeDesTv");
                                    timeDesView6.setText("");
                                    // The hint is rebuilt on every tick: the text is emptied, then
                                    // SpanUtils appends the fixed prefix and the queue length,
                                    // with spend_time converted to seconds for formatDuration, and
                                    // the highlight color is set after that append.
                                    SpanUtils.with((TextView) _$_findCachedViewById(R.id.timeDesTv)).
                                            append("需排队").
                                            append(PrefUtils.formatDuration(bean.getSpend_time() * 60)).setForegroundColor(getResources().getColor(R.color.time_text_highlight)).create();
                                    TextView timeCountView = (TextView) _$_findCachedViewById(R.id.timeTv);
                                    Intrinsics.checkExpressionValueIsNotNull(timeCountView, "timeTv");
                                    timeCountView.setText("（剩余时间" + diffInStr + "）");
                                }
                            }
                            return Unit.INSTANCE;
                        } else {
                            Number expect_arrive_time = bean.getExpect_arrive_time();
                            if (expect_arrive_time != null) {
                                // Without a start time the queue is measured from expected
                                // arrival: expect_arrive_time 1000 s and spend_time 10 give an end
                                // of 1600 s, compared as 1,600,000 ms.
                                long endSeconds = expect_arrive_time.longValue() + bean.getSpend_time() * 60;
                                long diff2 = (endSeconds * 1000) - System.currentTimeMillis();

                                LinearLayout timeLayout = (LinearLayout) _$_findCachedViewById(R.id.timeLl);
                                timeLayout.setBackgroundResource(R.drawable.bg_time_normal);
                                TextView timeDesView5 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                timeDesView5.setTextColor(getResources().getColor(R.color.time_text_normal));
                                TextView timeView7 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                timeView7.setTextColor(getResources().getColor(R.color.time_text_highlight));

                                String diffInStr = DateUtils.INSTANCE.millis2FitTimeFormat(Math.abs(diff2), 4);

                                // The same completion handling as the start-time branch: the count
                                // is hidden and the interval disposed once the end has passed.
                                if (diff2 < 0) {
                                    TextView goneTimeView = (TextView) _$_findCachedViewById(R.id.timeTv);
                                    Intrinsics.checkExpressionValueIsNotNull(goneTimeView, "timeTv");
                                    goneTimeView.setVisibility(View.GONE);
                                    TextView timeDesView6 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                    Intrinsics.checkExpressionValueIsNotNull(timeDesView6, "timeDesTv");
                                    timeDesView6.setText("排队已完成");
                                    stopTicking();


                                } else {

                                    TextView timeView8 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                    Intrinsics.checkExpressionValueIsNotNull(timeView8, "timeTv");
                                    timeView8.setVisibility(View.VISIBLE);
                                    TextView timeDesView7 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                    Intrinsics.checkExpressionValueIsNotNull(timeDesView7, "timeDesTv");
                                    timeDesView7.setText("");
                                    SpanUtils.with((TextView) _$_findCachedViewById(R.id.timeDesTv)).
                                            append("需排队").
                                            append(PrefUtils.formatDuration(bean.getSpend_time() * 60)).
                                            setForegroundColor(getResources().getColor(R.color.time_text_highlight)).
                                            create();
                                    TextView timeCountView = (TextView) _$_findCachedViewById(R.id.timeTv);
                                    Intrinsics.checkExpressionValueIsNotNull(timeCountView, "timeTv");
                                    timeCountView.setText("（剩余时间" + diffInStr + "）");
                                }
                                return Unit.INSTANCE;
                            }
                            // With neither a start time nor an expected arrival time, nothing in
                            // the panel changes and ticking continues.
                            return null;
                        }
                    } else {
                        // Non-queue types count down to expected arrival alone, with no spend_time
                        // added.
                        Number expect_arrive_time = bean.getExpect_arrive_time();
                        if (expect_arrive_time != null) {
                            long endTime = expect_arrive_time.longValue() * 1000;
                            long diff3 = endTime - System.currentTimeMillis();
                            String diffInStr = DateUtils.INSTANCE.millis2FitTimeFormat(Math.abs(diff3), 4);
                            // Overdue orders get the warning style and an elapsed-time label.
                            // Ticking is not stopped here, so the overdue amount keeps growing
                            // each second.
                            if (diff3 < 0) {
                                LinearLayout timeLayout2 = (LinearLayout) _$_findCachedViewById(R.id.timeLl);
                                timeLayout2.setBackgroundResource(R.drawable.bg_time_warn);
                                TextView timeDesView8 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                timeDesView8.setTextColor(getResources().getColor(R.color.time_text_warn));
                                TextView timeView9 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                timeView9.setTextColor(getResources().getColor(R.color.time_text_warn));
                                TextView timeDesView9 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                Intrinsics.checkExpressionValueIsNotNull(timeDesView9, "timeDesTv");
                                timeDesView9.setText("当前订单已超时，请合理安排时间");
                                TextView timeView10 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                Intrinsics.checkExpressionValueIsNotNull(timeView10, "timeTv");
                                timeView10.setText("（已超时" + diffInStr + "）");

                            } else {
                                LinearLayout timeLayout3 = (LinearLayout) _$_findCachedViewById(R.id.timeLl);
                                timeLayout3.setBackgroundResource(R.drawable.bg_time_normal);

                                TextView timeDesView10 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                timeDesView10.setTextColor(getResources().getColor(R.color.time_text_normal));
                                TextView timeView11 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                timeView11.setTextColor(getResources().getColor(R.color.time_text_highlight));
                                TextView timeDesView11 = (TextView) _$_findCachedViewById(R.id.timeDesTv);
                                Intrinsics.checkExpressionValueIsNotNull(timeDesView11, "timeDesTv");
                                timeDesView11.setText("");
                                // The sentence combines the allowed minutes, converted to seconds
                                // for formatDuration, with the destination label that the switch
                                // stored in locationDes.
                                SpanUtils.
                                        with((TextView) _$_findCachedViewById(R.id.timeDesTv)).
                                        append("请在").
                                        append(PrefUtils.formatDuration(bean.getExpect_arrive_minute() * 60)).setForegroundColor(getResources().getColor(R.color.time_text_highlight)).
                                        append("内到达").
                                        append((String) locationDes.element).
                                        create();
                                TextView timeView12 = (TextView) _$_findCachedViewById(R.id.timeTv);
                                Intrinsics.checkExpressionValueIsNotNull(timeView12, "timeTv");
                                timeView12.setText("（剩余时间" + diffInStr + "）");
                            }
                            return Unit.INSTANCE;
                        }
                        // Without an expected arrival time the panel keeps its layout content,
                        // while the interval keeps calling this closure.
                        return null;

                    }
                }
            };


            // Drawn once right away so the panel is filled before the first interval value, which
            // only arrives after one second.
            updater.invoke();

            tickObserver = new Observer<Long>() {
                @Override
                public void onChanged(Long aLong) {
                    updater.invoke();
                }
            };

            // With the fragment as owner, ticks are delivered only while it is at least started;
            // the interval itself keeps running until stopTicking.
            tickData.observe(this, tickObserver);
            startTicking();
            LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(R.id.timeLl);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout2, "timeLl");
            // The panel is made visible only after the first update has filled it.
            linearLayout2.setVisibility(View.VISIBLE);
        } else {
            LinearLayout linearLayout3 = (LinearLayout) _$_findCachedViewById(R.id.timeLl);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout3, "timeLl");
            linearLayout3.setVisibility(View.GONE);
        }
        ((TextView) _$_findCachedViewById(R.id.arrvieTv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The end is start plus spend_time minutes in ms. If no start time was set, the
                // sum is just spend_time * 60000, for example 1,800,000 for 30 minutes, which is
                // far below the current clock, so the order is sent without a dialog.
                if (bean.getType() == 4
                        && (bean.getStart_time() + bean.getSpend_time() * 60) * 1000 > System.currentTimeMillis()) {
                    // Title, single button and cancelable are passed at their default values
                    ConfirmDialog dialog = DialogFactory.createConfirmDialog("任务时长还未结束,\n是否确认完成",
                            null, false, "完成任务", "继续排队", true);
                    // Only the confirm action is wired here, and it sends the same order number as
                    // the direct path below.
                    dialog.setEvents(new Function1<ConfirmDialog.Builder, Unit>() {
                        @Override
                        public Unit invoke(ConfirmDialog.Builder builder) {
                            builder.onConfirm(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    getViewModel(OrderDetailFragment3.this).sendOrder(bean.getNo());
                                    return Unit.INSTANCE;
                                }
                            });
                            return Unit.INSTANCE;
                        }
                    });
                    // The child manager ties the dialog to this fragment rather than to the
                    // activity.
                    FragmentManager childFragmentManager = getChildFragmentManager();
                    Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
                    dialog.show(childFragmentManager);
                    return;
                }
                // Any order type other than 4, or a type 4 order whose queue time has already
                // ended, is sent without confirmation.
                getViewModel(OrderDetailFragment3.this).sendOrder(bean.getNo());
            }
        });
        ((TextView) _$_findCachedViewById(R.id.phoneTv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Unlike the upper phone row, this one dials the contact taken from the last
                // address.
                String telPhone = OrderBeanKt.getTelPhone(bean.getLast_address(), bean.getUser_info());
                if (telPhone.length() == 0) {
                    ToastUtilsKt.showToast("未获取到联系人电话");
                } else {
                    startActivity(IntentUtils.getDialIntent(telPhone));
                }
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            // A null result from findViewById is stored as well, but the next get still returns
            // null, so that id is searched again on each call.
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    /**
     * Creates plain instances with no arguments bundle; the fragment gets its data from the shared
     * view model instead.
     */
    public static final class Factory {
        private Factory() {
        }

        public final OrderDetailFragment3 create() {
            return new OrderDetailFragment3();
        }

        /**
         * Public constructor taking a marker argument that is ignored; it exists so the static
         * field in the outer class can build the Factory despite the private no-argument
         * constructor.
         */
        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
