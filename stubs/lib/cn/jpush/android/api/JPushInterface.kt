// Stand-in for JPush's JPushInterface (its Android SDK isn't served and a push service can't be had
// here): the calls only record their state; nothing is sent anywhere.
package cn.jpush.android.api

import android.app.NotificationManager
import android.content.Context

object JPushInterface {
    var debugMode = false
        private set
    var initialized = false
        private set
    var alias: String? = null
        private set
    var lastSequence = 0
        private set
    val clearedNotificationIds = ArrayList<Int>()

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    @JvmStatic
    fun init(context: Context) {
        // This only sets a flag, unlike JPush, which registers the device with its push service.
        initialized = true
    }

    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String?) {
        lastSequence = sequence
        this.alias = alias
    }

    @JvmStatic
    fun deleteAlias(context: Context, sequence: Int) {
        lastSequence = sequence
        alias = null
    }

    /** Removes the notification locally, if the app shows one with that id. */
    @JvmStatic
    fun clearNotificationById(context: Context?, notificationId: Int) {
        clearedNotificationIds.add(notificationId)
        (context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(notificationId)
    }
}
