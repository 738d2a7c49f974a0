/*
 * Library result subclass whose code and message setters ignore their arguments, so getCode and
 * getMsg return only what the parent already holds.
 */
package com.qualanex.fishrun.bean;

final public class Bean<T> extends com.solrebex.toolslibrary.net.bean.BaseResult<T> {

    @Override
    public void setCode(int code) {
    }

    @Override
    public void setMsg(String msg) {
    }

    @Override
    public int getCode() {
        return super.getCode();
    }

    @Override
    public String getMsg() {
        return super.getMsg();
    }
}
