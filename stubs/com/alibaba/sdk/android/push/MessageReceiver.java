// Stand-in for the AliCloud push SDK (com.alibaba.sdk.android.push), which is not served: the
// receiver that the app subclasses to get pushes. There is no push server; a run delivers a push by
// sending a broadcast to the subclass (e.g. com.qualanex.fishrun.server.MyMessageReceiver, with the
// action its manifest entry names, such as "com.alibaba.sdk.android.push.RECEIVE") with these extras:
//   "kind"         "message" -> onMessage(CPushMessage(messageId, title, content))
//                  "notification" (also when absent) -> onNotification(title, content, extraMap as Map)
//                  "opened" -> onNotificationOpened(title, content, extraMap)
//                  "clicked" -> onNotificationClickedWithNoAction(title, content, extraMap)
//                  "inApp" -> onNotificationReceivedInApp(title, content, extraMap as Map, openType, openActivity, openUrl)
//                  "removed" -> onNotificationRemoved(messageId)
//   "messageId", "title", "content" (message body or notification summary)   strings
//   "extraMap"     a JSON object string, e.g. {"type":"1","id":"42","message":"..."}; absent = "" / empty map
//   "openType" (int), "openActivity", "openUrl"                                  only for "inApp"
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        String messageId = intent.getStringExtra("messageId");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String extraMap = intent.getStringExtra("extraMap");
        if (extraMap == null) {
            extraMap = "";
        }
        try {
            if ("message".equals(kind)) {
                onMessage(context, new CPushMessage(messageId, title, content));
            } else if ("opened".equals(kind)) {
                onNotificationOpened(context, title, content, extraMap);
            } else if ("clicked".equals(kind)) {
                onNotificationClickedWithNoAction(context, title, content, extraMap);
            } else if ("inApp".equals(kind)) {
                onNotificationReceivedInApp(context, title, content, toMap(extraMap),
                        intent.getIntExtra("openType", 0), intent.getStringExtra("openActivity"),
                        intent.getStringExtra("openUrl"));
            } else if ("removed".equals(kind)) {
                onNotificationRemoved(context, messageId);
            } else {
                onNotification(context, title, content, toMap(extraMap));
            }
        } catch (JSONException e) {
            Log.e("MessageReceiver", "push " + kind + ": bad extraMap " + extraMap, e);
        }
    }

    private static Map<String, String> toMap(String json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        if (json.length() > 0) {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        }
        return map;
    }

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap) throws JSONException;

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
