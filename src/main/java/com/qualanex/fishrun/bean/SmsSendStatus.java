package com.qualanex.fishrun.bean;

/**
 * Phases of an SMS send and its countdown, plus failure and idle states.
 */
public enum SmsSendStatus {
    //开始发送
    onSendCodeBegin,
    //改变发送时间
    onTimeCountChange,
    //结束发送
    onTimeComplete,
    onSendFailed,
    //普通状态
    Normal,
}
