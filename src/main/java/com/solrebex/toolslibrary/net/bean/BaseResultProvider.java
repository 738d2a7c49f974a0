/*
 * Contract for a response envelope: a numeric code, a typed payload, message text and a NetMsgBean
 * that is never null.
 */
package com.solrebex.toolslibrary.net.bean;

import org.jetbrains.annotations.NotNull;

public interface BaseResultProvider<T>{
    int getCode();
    void setCode(int code);
    T getData();
    void setData(T data);
    String getMsg();
    void setMsg(String msg);
    @NotNull
    NetMsgBean getMsgBean();
    void setMsgBean(@NotNull NetMsgBean msgBean);
}
