package com.telrirex.baselib.base

import android.app.Activity
import java.util.Stack

/**
 * The stack of open activities: each joins on create and leaves on destroy, so all of them can be
 * finished at once.
 */
class AppManager private constructor() {
    private val activities = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    /** Takes the activity off the stack and finishes it if it is not finishing already. */
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    fun finishAllActivity() {
        activities.toList().forEach { finishActivity(it) }
    }

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
