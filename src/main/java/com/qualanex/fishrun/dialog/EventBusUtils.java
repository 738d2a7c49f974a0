/*
 * Wraps an event kind with either an int filter or a data object in an EventFilterBean and posts
 * it on the default EventBus.
 */
package com.qualanex.fishrun.dialog;

import com.qualanex.fishrun.bean.EventFilterBean;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {


    public static void postEvent(EventType eventType, int filter) {
        EventBus.getDefault().post(new EventFilterBean(eventType, filter));
    }


    public static void postEventWithData(EventType eventType, Object data) {
        EventBus.getDefault().post(new EventFilterBean(eventType, data));
    }

}
