/*
 * Event kinds that EventBusUtils wraps in EventFilterBean posts to the default EventBus.
 */
package com.qualanex.fishrun.dialog;

public enum EventType {
    LOGIN, LOGINOUT, TAB_CHANGE, WEIXIN_PAY, WEIXIN_LOGIN, WEIXIN_SHARE, PUSH_MSG, MSG_COUNT_CHANGE
    , GROUP_NOTIFY, GROUP_CUSTOMMSG, ORDER_ChANGE, ORDER_ChANGE_DELETE, ORDER_ChANGE_ADD, UPDATE_WORK_STATE, SYSTEM_ASSIGN_ORDER
}
