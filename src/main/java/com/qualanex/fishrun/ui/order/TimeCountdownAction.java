package com.qualanex.fishrun.ui.order;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.dialog.PrefUtils;
import com.solrebex.toolslibrary.utils.DateUtils;
import com.solrebex.toolslibrary.utils.SpanUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Updates the order's time hint; run once at start and then on every countdown tick.
 */
final class TimeCountdownAction extends Lambda<Unit> implements Function0<Unit> {
    final Ref.ObjectRef $locationName;
    final OrderBean $orderBean;
    final OrderDetailFragment2 this$0;

    TimeCountdownAction(OrderBean orderBean, Ref.ObjectRef locationName, OrderDetailFragment2 orderDetailFragment2) {
        super(0);
        this.$orderBean = orderBean;
        this.$locationName = locationName;
        this.this$0 = orderDetailFragment2;
    }

    /**
     * Picks one of three time modes: a queue order with a start time, a queue order without one,
     * or any other type against its arrival deadline. Returns null, leaving the views untouched,
     * when the needed timestamp is missing.
     */
    @Override
    public final Unit invoke() {
        if (this.$orderBean.getType() == 4) {
            // A start_time of 0 means none is set. The code then falls through to the
            // expect_arrive_time branch below.
            if (this.$orderBean.getStart_time() != 0) {
                long start_time = this.$orderBean.getStart_time();
                // start_time is in seconds and is scaled to milliseconds. For example, start_time
                // 100 with the clock at 40,000 ms gives 60,000 ms. A positive value means queueing
                // has not begun.
                long untilStart = start_time * ((long) 1000) - System.currentTimeMillis();
                // The formatter always gets a non-negative span. The sign is decided separately by
                // the branches.
                String formatDuration = DateUtils.INSTANCE.millis2FitTimeFormt(Math.abs(untilStart), 4);
                if (untilStart > 0) {
                    ((LinearLayout) this.this$0._$_findCachedViewById(R.id.timeLl)).setBackgroundResource(2131165538);
                    TextView textView = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                    textView.setTextColor(this.this$0.getResources().getColor(2131034482));
                    TextView textView2 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    textView2.setTextColor(this.this$0.getResources().getColor(2131034482));
                    TextView textView3 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                    textView3.setText("当前订单还未到开始排队时间");
                    TextView textView4 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("（距离开始还剩");
                    sb2.append(formatDuration);
                    sb2.append("）");
                    textView4.setText(sb2.toString());
                } else {
                    // The end is the start plus spend_time minutes. For example, start_time 1,000
                    // and spend_time 30 give (1,000 + 1,800) × 1,000 = 2,800,000 ms.
                    long untilEnd = (start_time + (this.$orderBean.getSpend_time() * 60)) * ((long) 1000) - System.currentTimeMillis();
                    String formatDuration2 = DateUtils.INSTANCE.millis2FitTimeFormt(Math.abs(untilEnd), 4);
                    ((LinearLayout) this.this$0._$_findCachedViewById(R.id.timeLl)).setBackgroundResource(2131165362);
                    TextView textView5 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                    textView5.setTextColor(this.this$0.getResources().getColor(2131034172));
                    TextView textView6 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    textView6.setTextColor(this.this$0.getResources().getColor(2131034410));
                    // Once the end has passed, the time text is hidden and ticking stops. Nothing
                    // in this class restarts it.
                    if (untilEnd < 0) {
                        TextView textView7 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                        textView7.setVisibility(8);
                        TextView textView8 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                        textView8.setText("排队任务已严重超时");
                        this.this$0.stopCountdown();
                    } else {
                        TextView textView9 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                        textView9.setVisibility(0);
                        TextView textView10 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                        textView10.setText("");
                        SpanUtils.with((TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv)).append("需排队").append(PrefUtils.formatDuration(this.$orderBean.getSpend_time() * 60)).setForegroundColor(this.this$0.getResources().getColor(2131034410)).create();
                        TextView textView11 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("（剩余时间");
                        sb3.append(formatDuration2);
                        sb3.append("）");
                        textView11.setText(sb3.toString());
                    }
                }
                return Unit.INSTANCE;
            }
            // Without a start time, the queue window is counted from expect_arrive_time plus
            // spend_time minutes.
            Number expect_arrive_time = this.$orderBean.getExpect_arrive_time();
            if (expect_arrive_time != null) {
                // For example, expect_arrive_time 500 and spend_time 10 give (500 + 600) × 1,000 =
                // 1,100,000 ms, minus the current time.
                long remaining = (expect_arrive_time.longValue() + (this.$orderBean.getSpend_time() * 60)) * ((long) 1000) - System.currentTimeMillis();
                ((LinearLayout) this.this$0._$_findCachedViewById(R.id.timeLl)).setBackgroundResource(2131165362);
                TextView textView12 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                textView12.setTextColor(this.this$0.getResources().getColor(2131034172));
                TextView textView13 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                textView13.setTextColor(this.this$0.getResources().getColor(2131034410));
                String formatDuration3 = DateUtils.INSTANCE.millis2FitTimeFormt(Math.abs(remaining), 4);
                // A negative remainder shows the queue as finished and stops the countdown.
                if (remaining < 0) {
                    TextView textView14 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    textView14.setVisibility(8);
                    TextView textView15 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                    textView15.setText("排队已完成");
                    this.this$0.stopCountdown();
                } else {
                    TextView textView16 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    textView16.setVisibility(0);
                    TextView textView17 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                    textView17.setText("");
                    SpanUtils.with((TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv)).append("需排队").append(PrefUtils.formatDuration(this.$orderBean.getSpend_time() * 60)).setForegroundColor(this.this$0.getResources().getColor(2131034410)).create();
                    TextView textView18 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("（剩余时间");
                    sb4.append(formatDuration3);
                    sb4.append("）");
                    textView18.setText(sb4.toString());
                }
                return Unit.INSTANCE;
            }
        } else {
            // Non-queue types count down to expect_arrive_time alone, with no added spend time.
            Number expect_arrive_time2 = this.$orderBean.getExpect_arrive_time();
            if (expect_arrive_time2 != null) {
                long remaining2 = expect_arrive_time2.longValue() * ((long) 1000) - System.currentTimeMillis();
                String formatDuration4 = DateUtils.INSTANCE.millis2FitTimeFormt(Math.abs(remaining2), 4);
                // Unlike the queue branches, the overdue state keeps ticking, so the overdue
                // amount grows every second.
                if (remaining2 < 0) {
                    ((LinearLayout) this.this$0._$_findCachedViewById(R.id.timeLl)).setBackgroundResource(2131165538);
                    TextView textView19 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                    textView19.setTextColor(this.this$0.getResources().getColor(2131034482));
                    TextView textView20 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    textView20.setTextColor(this.this$0.getResources().getColor(2131034482));
                    TextView textView21 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                    textView21.setText("当前订单已超时，请合理安排时间");
                    TextView textView22 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("（已超时");
                    sb5.append(formatDuration4);
                    sb5.append("）");
                    textView22.setText(sb5.toString());
                } else {
                    ((LinearLayout) this.this$0._$_findCachedViewById(R.id.timeLl)).setBackgroundResource(2131165362);
                    TextView textView23 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                    textView23.setTextColor(this.this$0.getResources().getColor(2131034172));
                    TextView textView24 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    textView24.setTextColor(this.this$0.getResources().getColor(2131034410));
                    TextView textView25 = (TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv);
                    textView25.setText("");
                    // The place name is appended from the shared Ref, so it matches the type
                    // chosen in processLogic.
                    SpanUtils.with((TextView) this.this$0._$_findCachedViewById(R.id.timeDesTv)).append("请在").append(PrefUtils.formatDuration(this.$orderBean.getExpect_arrive_minute() * 60)).setForegroundColor(this.this$0.getResources().getColor(2131034410)).append("内到达").append((String) this.$locationName.element).create();
                    TextView textView26 = (TextView) this.this$0._$_findCachedViewById(R.id.timeTv);
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append("（剩余时间");
                    sb6.append(formatDuration4);
                    sb6.append("）");
                    textView26.setText(sb6.toString());
                }
                return Unit.INSTANCE;
            }
        }
        return null;
    }
}
