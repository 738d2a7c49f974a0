/*
 * Shows a toast for a result whose status is ERROR_TOAST, using the result's message or a fixed
 * fallback text when that message is null; other statuses are ignored.
 */
package com.qualanex.fishrun.ui.order;

import androidx.lifecycle.Observer;

import com.solrebex.net.ResultBean;
import com.solrebex.toolslibrary.net.ViewStatus;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;

final class ErrorToastObserver implements Observer<ResultBean<Object>> {
    /**
     * It holds no state, so one shared instance serves every place that observes with it.
     */
    public static final ErrorToastObserver INSTANCE = new ErrorToastObserver();

    @Override
    public final void onChanged(ResultBean<Object> bean) {
        if (bean.getMsgBean().getStatus() == ViewStatus.ERROR_TOAST) {
            String msg = bean.getMsg();
            if (msg == null) {
                msg = "发送失败";
            }
            ToastUtilsKt.showToast(msg);
        }
    }

    private ErrorToastObserver() {
    }
}
