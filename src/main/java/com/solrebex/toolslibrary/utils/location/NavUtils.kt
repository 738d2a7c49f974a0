/*
 * Each public method fills one map app's URI scheme, with location[0] as latitude and location[1]
 * as longitude. start() then sends the URI only to that app's package.
 */
package com.solrebex.toolslibrary.utils.location

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.solrebex.toolslibrary.utils.showToast

/**
 * Starts route planning to location ([lat, lng]) in a map app; a toast tells when the app is not
 * installed.
 */
object NavUtils {
    fun baiduGuide(activity: Activity, location: DoubleArray) {
        // This URI declares bd09ll coordinates, the system gcj02_To_Bd09 returns. The other two
        // methods take location unchanged.
        start(
            activity, "com.baidu.BaiduMap", "百度地图",
            "baidumap://map/direction?destination=latlng:${location[0]},${location[1]}|name:终点&coord_type=bd09ll&mode=driving"
        )
    }

    fun gaodeGuide(activity: Activity, location: DoubleArray) {
        start(
            activity, "com.autonavi.minimap", "高德地图",
            "amapuri://route/plan/?dlat=${location[0]}&dlon=${location[1]}&dname=终点&dev=0&t=0"
        )
    }

    fun tencentGuide(activity: Activity, location: DoubleArray) {
        start(
            activity, "com.tencent.map", "腾讯地图",
            "qqmap://map/routeplan?type=drive&to=终点&tocoord=${location[0]},${location[1]}&referer=${activity.packageName}"
        )
    }

    private fun start(activity: Activity, packageName: String, appName: String, uri: String) {
        // Pinning the package means a missing app throws ActivityNotFoundException, which is shown
        // as an install prompt, instead of another app handling the URI.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast("请先安装$appName")
        }
    }
}
