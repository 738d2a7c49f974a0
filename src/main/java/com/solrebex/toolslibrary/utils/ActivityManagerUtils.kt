/*
 * A single shared list of activities kept in the order they were added, so the last one counts as
 * the current activity.
 */
package com.solrebex.toolslibrary.utils

import android.app.Activity

/**
 * The stack of open activities; BaseActivity adds itself on create and removes itself on destroy.
 */
class ActivityManagerUtils private constructor() {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * The activity added last, or null when none is open.
     */
    fun currentActivity(): Activity? = activities.lastOrNull()

    fun finishAllActivity() {
        // Iterates over a copy, so a removeActivity call during the loop cannot disturb it.
        for (activity in ArrayList(activities)) {
            activity.finish()
        }
        // Cleared at once, without waiting for each activity's destroy callback.
        activities.clear()
    }

    companion object {
        private val activityManager = ActivityManagerUtils()

        @JvmStatic
        fun getActivityManager(): ActivityManagerUtils = activityManager
    }
}
