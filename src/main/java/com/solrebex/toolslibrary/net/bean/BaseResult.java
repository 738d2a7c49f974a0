/*
 * Holds a response's code, data, message and a NetMsgBean. checkException validates the code
 * against the application's configured success codes and throws a ServerException carrying code
 * and message when it is absent.
 */
package com.solrebex.toolslibrary.net.bean;

import com.solrebex.toolslibrary.base.BaseApplication;
import com.solrebex.toolslibrary.net.NetExceptionHandle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public class BaseResult<T> implements BaseResultProvider<T> {

    private int code;
    private T data;
    private String msg;

    /**
     * Starts non-null, and setMsgBean rejects null, so getMsgBean never returns null.
     */
    @NotNull
    private NetMsgBean msgBean = new NetMsgBean();

    @NotNull
    public final BaseResult<T> checkException() {

        // The success codes are read from the application's request configuration on each call. A
        // fresh instance has code 0, so it fails unless 0 is configured.
        if (!BaseApplication.Companion.getApplication().requestConfig().getSuccessCode().contains(getCode())) {
            throw new NetExceptionHandle.ServerException(getCode(), getMsg());
        }
        // Returning this lets a caller validate and read data in one expression.
        return this;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public T getData() {
        return this.data;
    }

    @Override
    public String getMsg() {
        return this.msg;
    }

    @NotNull
    @Override
    public  NetMsgBean getMsgBean() {
        return this.msgBean;
    }

    @Override
    public void setCode( int code) {
        this.code = code;
    }

    @Override
    public void setData(T data) {
        this.data = data;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public void setMsgBean(@NotNull NetMsgBean msgBean) {
        Intrinsics.checkNotNullParameter(msgBean, "<set-?>");
        this.msgBean = msgBean;
    }

    public BaseResult() {
    }

    public BaseResult(T data) {
        // Marks the result successful using the first configured success code, so checkException
        // passes. CollectionsKt.first throws if the configured list is empty.
        setCode(CollectionsKt.first(BaseApplication.Companion.getApplication().requestConfig().getSuccessCode()).intValue());
        setData(data);
    }
}
