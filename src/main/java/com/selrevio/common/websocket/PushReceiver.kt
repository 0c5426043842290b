/*
 * Handles JPush notification callbacks. Opening a notification or clicking an in-app message
 * parses its extras as Extras and passes them to MainActivity. A notification whose cmd is im is
 * cleared as soon as it arrives while the app is in the foreground.
 */
package com.selrevio.common.websocket

import android.content.Context
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.selrevio.talent.entity.message.Extras
import com.selrevio.talent.ui.main.MainActivity

/**
 * Values of the cmd field in a notification's extras; only TYPE_IM is checked in this receiver.
 */
const val TYPE_NOTICE = "notice"
const val TYPE_CHAT = "chatlist"
const val TYPE_PMS = "pms"
const val TYPE_RESUME = "resume"
const val TYPE_INTERVIEW = "interview"
const val TYPE_IM = "im"

class PushReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(
        context: Context?,
        message: NotificationMessage?
    ) {
        // A null context is ignored because no activity can be started without one.
        if (context != null) {
            openNotification(context, message)
        }
    }

    override fun onInAppMessageClick(context: Context?, message: NotificationMessage?) {
        if (context != null) {
            openNotification(context, message)
        }
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        val data = GsonUtils.fromJson(message?.notificationExtras, Extras::class.java)
        // Other types, and im while in the background, stay shown; every arrival still reaches the
        // SDK's default handling via super.
        if (data?.cmd == TYPE_IM && AppUtils.isAppForeground() && message != null) {
            JPushInterface.clearNotificationById(context, message.notificationId)
        }
        super.onNotifyMessageArrived(context, message)
    }

    private fun openNotification(context: Context, message: NotificationMessage?) {
        val data = GsonUtils.fromJson(message?.notificationExtras, Extras::class.java)
        MainActivity.startActivityForMessage(context, data)
    }
}
