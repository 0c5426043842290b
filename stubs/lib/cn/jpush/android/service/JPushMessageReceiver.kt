// Stand-in for JPush's JPushMessageReceiver (its Android SDK isn't served): a plain broadcast
// receiver with the callbacks the app overrides; no push ever arrives, so nothing calls them.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {

    /**
     * Every broadcast is ignored, unlike JPush, which passes them to the callbacks below.
     */
    override fun onReceive(context: Context?, intent: Intent?) {}

    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {}

    open fun onInAppMessageClick(context: Context?, message: NotificationMessage?) {}

    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {}
}
