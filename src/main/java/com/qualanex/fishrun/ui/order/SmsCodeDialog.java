/*
 * Shows a dialog where the user enters an SMS code for an order and can ask for a new code.
 * convertView picks the OrderViewModel shared with either the host activity (type 0) or the parent
 * fragment (any other type), then reads the current order from that view model's order LiveData.
 * It then wires three paths: the sms event stream drives the send button's countdown state,
 * completing the code input calls verifyOrder, and tapping the send button calls resendCode. The
 * order must already be loaded in the view model before the view is built. Views are looked up
 * through a per-instance cache that onDestroyView empties.
 */
package com.qualanex.fishrun.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.bean.SmsBean;
import com.qualanex.fishrun.bean.SmsSendStatus;
import com.qualanex.fishrun.ui.order.request.OrderViewModel;
import com.solrebex.net.ResultBean;
import com.solrebex.toolslibrary.base.ModuleViewHolder;
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog;
import com.solrebex.toolslibrary.net.bean.NetMsgBean;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;
import com.solrebex.toolslibrary.utils.extension.View_ExtensionKt;
import com.solrebex.toolslibrary.widget.PasswordInputView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

/**
 * 验证码弹窗
 */
public final class SmsCodeDialog extends BaseNiceDialog {

    /**
     * Set in convertView; which owner it is scoped to depends on the "type" argument.
     */
    private OrderViewModel viewModel;
    /**
     * Filled from the view model's order in convertView; getOrderBean throws if it is read before
     * that.
     */
    public OrderBean orderBean;

    public final OrderBean getOrderBean() {
        OrderBean orderBean = this.orderBean;
        if (orderBean == null) {
            Intrinsics.throwUninitializedPropertyAccessException("orderBean");
            throw null;
        }
        return orderBean;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_sms_code;
    }

    @Override
    public void convertView(ModuleViewHolder holder, BaseNiceDialog dialog) {
        // With no arguments the type stays 0, which selects the activity-scoped view model.
        int type = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type", 0);
        }

        // Type 0 shares the view model with the host activity; any other value shares the parent
        // fragment's, so the dialog must then be shown as a child of that fragment or it throws.
        if (0 == type) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            viewModel = ViewModelProviders.of(activity).get(OrderViewModel.class);
        } else {
            Fragment parentFragment = getParentFragment();
            if (parentFragment == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            viewModel = ViewModelProviders.of(parentFragment).get(OrderViewModel.class);
        }

        // Throws if the order LiveData has no value or no data yet, so the dialog may only be
        // shown after the order has loaded.
        ResultBean<OrderBean> resultBean = viewModel.getOrderLiveData().getValue();
        if (resultBean == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        OrderBean data = resultBean.getData();
        if (data == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        orderBean = data;

        // The dialog is the lifecycle owner, so these updates stop once it is destroyed.
        viewModel.getSmsEvent().observe(this, new Observer<SmsBean>() {
            @Override
            public final void onChanged(SmsBean bean) {
                if (bean == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                SmsSendStatus status = bean.getStatus();
                switch (status) {
                    case onSendCodeBegin:
                        // Begin makes the button unclickable and selected to show the counting
                        // state, with the label starting at 60s; later ticks only rewrite the
                        // seconds.
                        _$_findCachedViewById(R.id.sendTv).requestFocus();
                        _$_findCachedViewById(R.id.sendTv).setClickable(false);
                        _$_findCachedViewById(R.id.sendTv).setSelected(true);
                        ((TextView) _$_findCachedViewById(R.id.sendTv)).setText("60s");
                        break;
                    case onTimeCountChange:
                        ((TextView) _$_findCachedViewById(R.id.sendTv)).setText(bean.getTime() + "s");
                        break;
                    case onSendFailed:
                    // A failed send and a finished countdown both restore the button so the user
                    // can request another code.
                    case onTimeComplete:
                        _$_findCachedViewById(R.id.sendTv).setSelected(false);
                        _$_findCachedViewById(R.id.sendTv).setClickable(true);
                        ((TextView) _$_findCachedViewById(R.id.sendTv)).setText("重新发送");
                        break;
                }
            }
        });

        ((PasswordInputView) _$_findCachedViewById(R.id.codeView)).setInputListener(new PasswordInputView.InputListener() {
            @Override
            public final void onInputCompleted(String code) {
                // Sends the order number with the entered code; on success the dialog toasts and
                // closes, and service errors are shown in errorMsgTv.
                viewModel.verifyOrder(getOrderBean().getNo(), code, new SubmitSuccessAction(), new ServiceErrorAction());
            }
        });
        ((TextView) _$_findCachedViewById(R.id.sendTv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each tap registers ErrorToastObserver on the LiveData returned for that request,
                // so only a result with ERROR_TOAST status produces a toast here.
                viewModel.resendCode(getOrderBean().getNo(), SmsCodeDialog.this)
                        .observe(SmsCodeDialog.this, ErrorToastObserver.INSTANCE);
            }
        });

        // Opens the keyboard on the code field 500 ms after the view is set up rather than
        // immediately.
        _$_findCachedViewById(R.id.codeView).postDelayed(new Runnable() {
            @Override
            public final void run() {
                View_ExtensionKt.showKeyboard(_$_findCachedViewById(R.id.codeView));
            }
        }, 500);
    }

    /**
     * Success callback for verifyOrder: shows a fixed toast and dismisses the dialog.
     */
    final class SubmitSuccessAction extends Lambda<Unit> implements Function0<Unit> {
        SubmitSuccessAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            ToastUtilsKt.showToast("提交成功");
            dismiss();
            return Unit.INSTANCE;
        }
    }

    /**
     * Error callback for verifyOrder; only service errors are shown, and other kinds of error
     * leave the dialog unchanged.
     */
    final class ServiceErrorAction extends Lambda<Unit> implements Function1<NetMsgBean, Unit> {
        ServiceErrorAction() {
            super(1);
        }

        @Override
        public Unit invoke(NetMsgBean it) {
            if (it.isServiceError()) {
                _$_findCachedViewById(R.id.errorMsgTv).setVisibility(View.VISIBLE);
                ((TextView) _$_findCachedViewById(R.id.errorMsgTv)).setText(it.getErrorMsg());
            }
            return Unit.INSTANCE;
        }
    }

    public static final class Companion {
        /**
         * Defaults to type 0, the activity-scoped view model.
         */
        public final SmsCodeDialog newInstance() {
            return newInstance(0);
        }

        public final SmsCodeDialog newInstance(final int type) {
            final SmsCodeDialog dialog = new SmsCodeDialog();
            final Bundle arg = new Bundle();
            arg.putInt("type", type);
            // The type travels in the arguments bundle, which convertView reads back with a
            // default of 0.
            dialog.setMargin(18);
            dialog.setArguments(arg);
            return dialog;
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Empties the view cache so views from a destroyed layout are not handed out later.
     */
    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.cachedViews;
        if (cache != null) {
            cache.clear();
        }
    }

    // Looks up views by id and caches them until the view is destroyed.
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        // A cache hit returns at once; on a miss the current root is searched and the result
        // cached, even when findViewById finds nothing.
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            View root = getView();
            // With no root view yet, returns null without caching, so a later call can still find
            // the view.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.cachedViews.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here drops the old views, so a recreated view is looked up fresh.
        _$_clearFindViewByIdCache();
    }

    private HashMap cachedViews;
}
