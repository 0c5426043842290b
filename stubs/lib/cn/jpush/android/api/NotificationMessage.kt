// Stand-in for JPush's NotificationMessage (its Android SDK isn't served): the notification fields
// the app reads.
package cn.jpush.android.api

class NotificationMessage(
    @JvmField var notificationId: Int = 0,
    @JvmField var notificationExtras: String? = null
)
