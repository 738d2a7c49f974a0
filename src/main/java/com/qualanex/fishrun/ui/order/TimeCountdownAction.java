/*
 * Works out remaining time from the order's timestamps, which are in seconds, against the current
 * clock, and writes a colored hint into the fragment's time views. Type 4 counts toward
 * start_time, then toward start_time plus spend_time minutes. With no start time it counts toward
 * expect_arrive_time plus spend_time. Every other type counts toward expect_arrive_time alone. The
 * queue cases stop the fragment's countdown once their end passes. Other types keep ticking and
 * show a growing overdue time. When the needed timestamp is absent, nothing is drawn and null is
 * returned.
 */
package com.qualanex.fishrun.ui.order;

import android.view.View;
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
    /**
     * Read on every call, so the text shows the place name chosen in processLogic.
     */
    final Ref.ObjectRef locationName;
    final OrderBean orderBean;
    final OrderDetailFragment2 fragment;

    TimeCountdownAction(OrderBean orderBean, Ref.ObjectRef locationName, OrderDetailFragment2 fragment) {
        super(0);
        this.orderBean = orderBean;
        this.locationName = locationName;
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke() {
        if (this.orderBean.getType() == 4) {
            if (this.orderBean.getStart_time() != 0) {
                long start_time = this.orderBean.getStart_time();
                // Seconds times 1000 gives milliseconds. For example, with start_time 90 s ahead
                // of now, untilStart is 90000, which takes the pre-start branch.
                long untilStart = start_time * 1000 - System.currentTimeMillis();
                // The magnitude is formatted; the branch chosen, not the sign, decides the
                // wording.
                String untilStartText = DateUtils.INSTANCE.millis2FitTimeFormat(Math.abs(untilStart), 4);
                // Zero already counts as started.
                if (untilStart > 0) {
                    this.fragment._$_findCachedViewById(R.id.timeLl).setBackgroundResource(R.drawable.bg_time_warn);
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_warn));
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_warn));
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setText("当前订单还未到开始排队时间");
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setText("（距离开始还剩" + untilStartText + "）");
                } else {
                    // The end is start_time plus spend_time minutes. For example, with spend_time
                    // 30 the window is 1800 s, so 10 minutes after the start untilEnd is 1200000
                    // ms.
                    long untilEnd = (start_time + (this.orderBean.getSpend_time() * 60)) * 1000 - System.currentTimeMillis();
                    String untilEndText = DateUtils.INSTANCE.millis2FitTimeFormat(Math.abs(untilEnd), 4);
                    this.fragment._$_findCachedViewById(R.id.timeLl).setBackgroundResource(R.drawable.bg_time_normal);
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_normal));
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_highlight));
                    // Past the end, timeTv is hidden and the countdown stops, so this text stays
                    // until the view is rebuilt.
                    if (untilEnd < 0) {
                        this.fragment._$_findCachedViewById(R.id.timeTv).setVisibility(View.GONE);
                        ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setText("排队任务已严重超时");
                        this.fragment.stopCountdown();
                    } else {
                        this.fragment._$_findCachedViewById(R.id.timeTv).setVisibility(View.VISIBLE);
                        ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setText("");
                        // spend_time times 60 is the same seconds amount that is added to the
                        // timestamps above.
                        SpanUtils.with((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).append("需排队").append(PrefUtils.formatDuration(this.orderBean.getSpend_time() * 60)).setForegroundColor(this.fragment.getResources().getColor(R.color.time_text_highlight)).create();
                        ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setText("（剩余时间" + untilEndText + "）");
                    }
                }
                return Unit.INSTANCE;
            }
            // Reached only for queue orders with a start_time of 0.
            Number expect_arrive_time = this.orderBean.getExpect_arrive_time();
            if (expect_arrive_time != null) {
                // For example, an expect_arrive_time 600 s ahead with spend_time 5 gives (600 +
                // 300) * 1000 = 900000 ms left.
                long remaining = (expect_arrive_time.longValue() + (this.orderBean.getSpend_time() * 60)) * 1000 - System.currentTimeMillis();
                this.fragment._$_findCachedViewById(R.id.timeLl).setBackgroundResource(R.drawable.bg_time_normal);
                ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_normal));
                ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_highlight));
                String remainingText = DateUtils.INSTANCE.millis2FitTimeFormat(Math.abs(remaining), 4);
                // Once the window has passed, the hint reads as finished and the ticks stop. This
                // case has no warning style.
                if (remaining < 0) {
                    this.fragment._$_findCachedViewById(R.id.timeTv).setVisibility(View.GONE);
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setText("排队已完成");
                    this.fragment.stopCountdown();
                } else {
                    this.fragment._$_findCachedViewById(R.id.timeTv).setVisibility(View.VISIBLE);
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setText("");
                    SpanUtils.with((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).append("需排队").append(PrefUtils.formatDuration(this.orderBean.getSpend_time() * 60)).setForegroundColor(this.fragment.getResources().getColor(R.color.time_text_highlight)).create();
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setText("（剩余时间" + remainingText + "）");
                }
                return Unit.INSTANCE;
            }
        } else {
            Number expect_arrive_time = this.orderBean.getExpect_arrive_time();
            if (expect_arrive_time != null) {
                // No spend_time is added, so the deadline is the expected arrival itself.
                long remaining = expect_arrive_time.longValue() * 1000 - System.currentTimeMillis();
                String remainingText = DateUtils.INSTANCE.millis2FitTimeFormat(Math.abs(remaining), 4);
                // An overdue order gets the warning style but the countdown keeps running, so the
                // shown overdue amount grows each second.
                if (remaining < 0) {
                    this.fragment._$_findCachedViewById(R.id.timeLl).setBackgroundResource(R.drawable.bg_time_warn);
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_warn));
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_warn));
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setText("当前订单已超时，请合理安排时间");
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setText("（已超时" + remainingText + "）");
                } else {
                    // Each branch resets the background and both colors, because the same views
                    // switch between the warning and normal states.
                    this.fragment._$_findCachedViewById(R.id.timeLl).setBackgroundResource(R.drawable.bg_time_normal);
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_normal));
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setTextColor(this.fragment.getResources().getColor(R.color.time_text_highlight));
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).setText("");
                    // The stated window comes from expect_arrive_minute times 60, not from the
                    // remaining time, and the place name is appended at the end.
                    SpanUtils.with((TextView) this.fragment._$_findCachedViewById(R.id.timeDesTv)).append("请在").append(PrefUtils.formatDuration(this.orderBean.getExpect_arrive_minute() * 60)).setForegroundColor(this.fragment.getResources().getColor(R.color.time_text_highlight)).append("内到达").append((String) this.locationName.element).create();
                    ((TextView) this.fragment._$_findCachedViewById(R.id.timeTv)).setText("（剩余时间" + remainingText + "）");
                }
                return Unit.INSTANCE;
            }
        }
        // With no usable timestamp the views keep whatever they showed before.
        return null;
    }
}
