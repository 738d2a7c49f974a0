/*
 * Handles push callbacks from the Alibaba push SDK. onNotification reads the type, message and id
 * extras and hands the message to SpeakService for read-out when voice is on; depending on the
 * type, it also posts an EventBus event carrying the id or shows a dialog over the top activity.
 * onNotificationOpened parses the extras JSON when the user taps a notification and opens an order
 * screen, the message list or an order dialog. The remaining callbacks only log. Both read-out
 * paths start SpeakService with the text in the "text" extra.
 */
package com.qualanex.fishrun.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.qualanex.fishrun.dialog.EventBusUtils;
import com.qualanex.fishrun.dialog.EventType;
import com.qualanex.fishrun.dialog.PrefUtils;
import com.qualanex.fishrun.ui.order.OrderDetailDialog;
import com.qualanex.fishrun.ui.order.RiderImageCheckDialog;
import com.qualanex.fishrun.ui.order.UserOrderIngDetailActivity;
import com.qualanex.fishrun.ui.system.MsgListActivity;
import com.solrebex.toolslibrary.utils.ActivityManagerUtils;
import com.solrebex.toolslibrary.utils.LogUtils;
import com.solrebex.toolslibrary.utils.extension.Object_ExtensionKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收
 */
public final class MyMessageReceiver extends MessageReceiver {


    // 交给 SpeakService 朗读文本, 与通用朗读同样只读非空文本且语音开启时才读
    private void startSpeech(Context context, String text) {
        if (text.length() == 0 || !PrefUtils.isVoiceEnabled()) {
            return;
        }
        Intent service = new Intent(context, SpeakService.class);
        service.putExtra("text", text);
        // From API 26 a service started from the background must go foreground;
        // startForegroundService is usable here because SpeakService calls startForeground in each
        // onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    // 消息接收的回调
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Plain messages, as opposed to notifications, are only logged; no read-out or event
        // follows.
        LogUtils.e("MyMessageReceiver",
                "onMessage, messageId: " + cPushMessage.getMessageId() +
                        ", title: " + cPushMessage.getTitle() +
                        ", content:" + cPushMessage.getContent()
        );
    }

    // 通知接收的回调方法
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.e("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        // An empty extras map does nothing beyond the log line above.
        if (!extraMap.isEmpty()) {
            String type = Object_ExtensionKt.string(extraMap.get("type"));
            String msg = Object_ExtensionKt.string(extraMap.get("message"));
            String id = Object_ExtensionKt.string(extraMap.get("id"));
            // The general read-out needs a non-empty message and the voice preference switched on.
            // Types 6 and 8 are read out once, by startSpeech below.
            if (msg.length() > 0 && PrefUtils.isVoiceEnabled() && !type.equals("6") && !type.equals("8")) {
                Intent service = new Intent(context, SpeakService.class);
                service.putExtra("text", msg);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            }
            // The type checks are independent ifs on distinct values, so at most one fires; types
            // other than 1, 6, 7 and 8 get only the general read-out. Types 1, 7 and 8 pass the id
            // as the event's data.
            if (Intrinsics.areEqual(type, "1")) {
                EventBusUtils.postEventWithData(EventType.ORDER_ChANGE, id);
            }
            if (Intrinsics.areEqual(type, "6")) {
                Activity currentActivity = ActivityManagerUtils.getActivityManager().currentActivity();
                // With no top activity, or one that is not a FragmentActivity, the dialog is
                // skipped but the message is still spoken below.
                if (currentActivity instanceof FragmentActivity) {
                    RiderImageCheckDialog
                            .FACTORY.newInstance()
                            .setOutCancel(false)
                            .show(((FragmentActivity) currentActivity).getSupportFragmentManager());
                }
                startSpeech(context, msg);
            }
            if (Intrinsics.areEqual(type, "7")) {
                EventBusUtils.postEventWithData(EventType.UPDATE_WORK_STATE, id);
            }
            // Type 8 both notifies subscribers of a system-assigned order and speaks the message,
            // as type 6 does.
            if (Intrinsics.areEqual(type, "8")) {
                EventBusUtils.postEventWithData(EventType.SYSTEM_ASSIGN_ORDER, id);
                startSpeech(context, msg);
            }
        }

    }

    // 处理点击通知的打开动作(无跳转)
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // Only logged: a tap on a notification without an open action triggers no navigation.
        LogUtils.e("MyMessageReceiver",
                "onNotificationClickedWithNoAction, title: " + title +
                        ", summary: " + summary + ", extraMap:" + extraMap
        );
    }

    // 处理通知的打开动作
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) throws JSONException {
        // An empty extras string skips navigation. Malformed JSON, or a missing type or id key,
        // makes org.json throw JSONException, which leaves this method before the log line below.
        if (extraMap.length() > 0) {
            JSONObject json = new JSONObject(extraMap);
            String type = Object_ExtensionKt.string(json.get("type"));
            String id = Object_ExtensionKt.string(json.get("id"));
            //1订单 2系统通知
            switch (type) {
                // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required
                // to start an activity from it; the id goes in as the "no" extra.
                case "3":
                    Intent intent = new Intent(context, UserOrderIngDetailActivity.class);
                    intent.putExtra("no", id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case "2":
                    context.startActivity(new Intent(context, MsgListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                // Type 1 shows the order detail as a dialog over whatever activity is on top, and
                // does nothing if that is not a FragmentActivity; any other type opens nothing.
                case "1": {
                    Activity currentActivity = ActivityManagerUtils.getActivityManager().currentActivity();
                    if (currentActivity instanceof FragmentActivity) {
                        OrderDetailDialog.Creator.create(id)
                                .show(((FragmentActivity) currentActivity).getSupportFragmentManager());
                    }
                    break;
            }
            }
        }
        Log.e("MyMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);

    }

    // 应用内收到通知的回调
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // In-app notifications are only logged, together with the open type, activity and URL that
        // the SDK supplies.
        LogUtils.e("MyMessageReceiver",
                "onNotificationReceivedInApp, title: " + title +
                        ", summary: " + summary + ", extraMap:" + extraMap +
                        ", openType:" + openType +
                        ", openActivity:" + openActivity +
                        ", openUrl:" + openUrl
        );
    }

    // 处理通知的删除回调
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        LogUtils.e("MyMessageReceiver", "onNotificationRemoved");
    }

}
