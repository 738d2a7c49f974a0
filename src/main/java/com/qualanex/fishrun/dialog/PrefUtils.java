/*
 * Reads and writes the app's session and settings values through PreferenceUtil, taking user id,
 * token, user, phone and rider-image keys from PrefKeys.COMPANION and using literal keys for the
 * register, voice, notice, order voice and work flags. Login state depends only on the stored user
 * id, so setUserId or clearUserData changes it. Two display helpers format a duration and mask a
 * phone number in a TextView.
 */
package com.qualanex.fishrun.dialog;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.qualanex.fishrun.bean.Userinfo;
import com.solrebex.toolslibrary.utils.PreferenceUtil;

import kotlin.jvm.internal.Intrinsics;

public final class PrefUtils {
    /*
    是否已登录
     */
    public static final boolean isLoggedIn() {
        // An empty stored id, including after clearUserData, counts as logged out.
        return !TextUtils.isEmpty(getUserId());
    }

    /*
     是否已注册
      */
    public static final boolean isRegistered() {
        return PreferenceUtil.getBoolean("register", false);
    }

    /*
   设置用户id
    */
    public static final void setUserId(String userId) {
        PreferenceUtil.putString(PrefKeys.COMPANION.getUserIdKey(), userId);
    }

    /*
  获取用户id
   */
    public static final String getUserId() {
        String userId = PreferenceUtil.getString(PrefKeys.COMPANION.getUserIdKey());
        // The Kotlin intrinsic throws if PreferenceUtil returns null, so callers never receive
        // null.
        Intrinsics.checkNotNullExpressionValue(userId, "PreferenceUtil.getString(Utils.UserID)");
        return userId;
    }

    /**
     * 设置手机号
     */
    public static final void setPhone(String phone) {
        PreferenceUtil.putString(PrefKeys.COMPANION.getPhoneKey(), phone);
    }

    /*
    设置用户信息
     */
    public static final void setUserInfo(Userinfo userInfo) {
        Gson gson = new Gson();
        // Null user info is stored as an empty string rather than removing the key; non-null info
        // is saved as Gson JSON.
        PreferenceUtil.putString(PrefKeys.COMPANION.getUserKey(), userInfo == null ? "" : gson.toJson(userInfo));
    }

    /*
   获取token
    */
    public static final String getToken() {
        String token = PreferenceUtil.getString(PrefKeys.COMPANION.getTokenKey());
        Intrinsics.checkNotNullExpressionValue(token, "PreferenceUtil.getString(Utils.TOKEN)");
        return token;
    }

    /*
  设置token
   */
    public static final void setToken(String token) {
        PreferenceUtil.putString(PrefKeys.COMPANION.getTokenKey(), token);
    }

    /*
  清空数据
   */
    public static final void clearUserData() {
        // Values are blanked, not removed, so the keys remain with empty strings.
        PrefUtils.setUserInfo(null);
        PrefUtils.setToken("");
        PrefUtils.setUserId("");
    }


    /*
  设置声音
   */
    public static final void setVoiceEnabled(boolean enabled) {
        PreferenceUtil.putBoolean("voice", enabled);
    }

    /*
  获取声音开关
   */
    public static final boolean isVoiceEnabled() {
        // Defaults to enabled when the key has never been written; the notice and order voice
        // flags do the same.
        return PreferenceUtil.getBoolean("voice", true);
    }

    /*
  设置消息播报
   */

    public static final void setNoticeEnabled(boolean enabled) {
        PreferenceUtil.putBoolean("getNotice", enabled);
        // Posts after saving so observers of the notice channel that read the flag see the new
        // value.
        LiveEventBus.get("notice").post("change");
    }


    /*
  获取消息播报
   */
    public static final boolean isNoticeEnabled() {
        return PreferenceUtil.getBoolean("getNotice", true);
    }


    /*
      获取订单声音开关
       */
    public static final boolean isOrderVoiceEnabled() {
        return PreferenceUtil.getBoolean("ordervoice", true);
    }


    /*
  设置 订单 声音
   */
    public static final void setOrderVoiceEnabled(boolean enabled) {
        PreferenceUtil.putBoolean("ordervoice", enabled);
    }


    /*
  设置 工作状态
   */
    public static final void setWorkStatus(int status) {
        PreferenceUtil.putInt("isWork", status);
    }

    /*
 获取 工作状态
  */
    public static final int getWorkStatus() {
        return PreferenceUtil.getInt("isWork");
    }


    public static final String formatDuration(int duration) {
        // The duration is divided by 60 into whole minutes; anything under 60, including zero or
        // negative, counts as one minute.
        int minutes = duration >= 60 ? duration / 60 : 1;
        // Under 60 minutes prints minutes only; otherwise hours plus any leftover minutes: 150
        // gives "2分钟", 3900 gives 65 minutes, "1小时5分钟", and 7200 gives "2小时" with no minute part.
        return minutes <= 0 ? "0分钟" : (minutes < 60 ? "" + minutes + "分钟" : ((minutes / 60) + "小时" + ((minutes % 60) != 0 ? (minutes % 60) + "分钟" : "")));
    }


    public static final void setRiderImageCheck(String imgUrl) {
        PreferenceUtil.putString(PrefKeys.COMPANION.getRiderImageCheckKey(), imgUrl);
    }

    public static final String getRiderImageCheck() {
        String imgUrl = PreferenceUtil.getString(PrefKeys.COMPANION.getRiderImageCheckKey());
        Intrinsics.checkNotNullExpressionValue(imgUrl, "PreferenceUtil.getString(Utils.RiderImageCheck)");
        return imgUrl;
    }


    /**
     * 隐藏手机号中间部分
     */
    public static final void maskPhone(TextView phoneView) {
        // Fails fast with an exception for a null view.
        Intrinsics.checkNotNullParameter(phoneView, "$this$hidMsg");
        int length = phoneView.getText().length();
        // Always inserts exactly four stars whatever the hidden count: length 2 gives "****",
        // "12345" gives "1****5", and an 11-character "abcdefghijk" gives "abc****ijk".
        if (length < 3) {
            phoneView.setText("****");
        } else if (length < 7) {
            phoneView.setText(phoneView.getText().subSequence(0, 1).toString() + "****" + phoneView.getText().subSequence(length - 1, length).toString());
        } else {
            phoneView.setText(phoneView.getText().subSequence(0, 3).toString() + "****" + phoneView.getText().subSequence(length - 3, length).toString());
        }
    }
}
