// Stand-in for the QQ SDK's Tencent (QQ sign-in/share isn't served here): QQ is never installed and
// every share ends in the listener's onError.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.os.Bundle

class Tencent private constructor(val appId: String) {

    fun isQQInstalled(context: Context): Boolean = false

    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener?) {
        lastShareParams = params
        listener?.onError(UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null))
    }

    companion object {
        const val ERROR_QQ_NOT_INSTALLED = -6

        var lastShareParams: Bundle? = null
            private set

        @JvmStatic
        fun createInstance(appId: String, context: Context): Tencent = Tencent(appId)
    }
}
