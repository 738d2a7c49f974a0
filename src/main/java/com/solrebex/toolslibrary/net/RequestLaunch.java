package com.solrebex.toolslibrary.net;

import androidx.annotation.Keep;

import com.solrebex.toolslibrary.net.bean.NetMsgBean;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/**
 * Holds the callbacks for one request. The DSL methods below set them, and each kind keeps only
 * the last callback assigned to it.
 */
@Keep
public final class RequestLaunch<T> implements com.solrebex.toolslibrary.net.bean.Keep {
    /**
     * This is the shape of a suspend block with a CoroutineScope receiver that produces T. Any
     * callback never assigned stays null.
     */
    private Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> requestCallBack;
    private Function0<? extends ViewLoadingStatus> loadingStatusCallBack;
    private Function0<? extends ViewErrorStatus> errorStatusCallBack;
    private Function0<String> loadingDesCallBack;
    private Function1<? super T, Unit> onSuccessCallBack;
    private Function0<Unit> onStartCallBack;
    private Function0<Unit> onCompleteCallBack;
    /**
     * Receives the thrown failure together with its NetMsgBean.
     */
    private Function2<? super Throwable, ? super NetMsgBean, Unit> onErrorCallBack;

    /**
     * The unchecked casts in these getters drop the wildcards so callers can invoke the stored
     * functions directly.
     */
    public final Function2<CoroutineScope, Continuation<? super T>,Object> getRequestCallBack() {
        return (Function2<CoroutineScope, Continuation<? super T>,Object>) (Function2) requestCallBack;
    }

    /**
     * The plain setters accept null, whereas the DSL methods below reject it.
     */
    public final void setRequestCallBack(Function2<? super CoroutineScope, ? super Continuation<? super T>,?> requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    public final Function0<ViewLoadingStatus> getLoadingStatusCallBack() {
        return (Function0<ViewLoadingStatus>) loadingStatusCallBack;
    }

    public final void setLoadingStatusCallBack(Function0<? extends ViewLoadingStatus> loadingStatusCallBack) {
        this.loadingStatusCallBack = loadingStatusCallBack;
    }

    public final Function0<ViewErrorStatus> getErrorStatusCallBack() {
        return (Function0<ViewErrorStatus>) errorStatusCallBack;
    }

    public final void setErrorStatusCallBack(Function0<? extends ViewErrorStatus> errorStatusCallBack) {
        this.errorStatusCallBack = errorStatusCallBack;
    }

    public final Function0<String> getLoadingDesCallBack() {
        return loadingDesCallBack;
    }

    public final void setLoadingDesCallBack(Function0<String> loadingDesCallBack) {
        this.loadingDesCallBack = loadingDesCallBack;
    }

    public final Function1<T, Unit> getOnSuccessCallBack() {
        return (Function1<T, Unit>) onSuccessCallBack;
    }

    public final void setOnSuccessCallBack(Function1<? super T, Unit> onSuccessCallBack) {
        this.onSuccessCallBack = onSuccessCallBack;
    }

    public final Function0<Unit> getOnStartCallBack() {
        return onStartCallBack;
    }

    public final void setOnStartCallBack(Function0<Unit> onStartCallBack) {
        this.onStartCallBack = onStartCallBack;
    }

    public final Function0<Unit> getOnCompleteCallBack() {
        return onCompleteCallBack;
    }

    public final void setOnCompleteCallBack(Function0<Unit> onCompleteCallBack) {
        this.onCompleteCallBack = onCompleteCallBack;
    }

    public final Function2<Throwable, NetMsgBean, Unit> getOnErrorCallBack() {
        return (Function2<Throwable, NetMsgBean, Unit>) onErrorCallBack;
    }

    public final void setOnErrorCallBack(Function2<? super Throwable, ? super NetMsgBean, Unit> onErrorCallBack) {
        this.onErrorCallBack = onErrorCallBack;
    }

    /**
     * Replaces any earlier request block. A null action throws before the field changes.
     */
    public final void requestApi(Function2<? super CoroutineScope, ? super Continuation<? super T>,?> action){
        Intrinsics.checkNotNullParameter(action, "action");
        requestCallBack = action;
    }

    public final void loadingStatus(Function0<? extends ViewLoadingStatus> action){
        Intrinsics.checkNotNullParameter(action, "action");
        loadingStatusCallBack = action;
    }

    public final void errorStatus(Function0<? extends ViewErrorStatus> action){
        Intrinsics.checkNotNullParameter(action, "action");
        errorStatusCallBack = action;
    }

    public final void loadingDes(Function0<String> action){
        Intrinsics.checkNotNullParameter(action, "action");
        loadingDesCallBack = action;
    }

    public final void onSuccess(Function1<? super T, Unit> action){
        Intrinsics.checkNotNullParameter(action, "action");
        onSuccessCallBack = action;
    }

    public final void onError(Function2<? super Throwable, ? super NetMsgBean, Unit> action){
        Intrinsics.checkNotNullParameter(action, "action");
        onErrorCallBack = action;
    }

    public final void onStart(Function0<Unit> action){
        Intrinsics.checkNotNullParameter(action, "action");
        onStartCallBack = action;
    }

    public final void onComplete(Function0<Unit> action){
        Intrinsics.checkNotNullParameter(action, "action");
        onCompleteCallBack = action;
    }
}
