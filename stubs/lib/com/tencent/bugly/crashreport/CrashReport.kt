// Stand-in for Bugly's CrashReport (the real one sends traffic off this machine): initCrashReport
// only records its arguments and sends nothing.
package com.tencent.bugly.crashreport

import android.content.Context

object CrashReport {
    var appId: String? = null
        private set
    var debug = false
        private set

    @JvmStatic
    fun initCrashReport(context: Context, appId: String?, isDebug: Boolean) {
        this.appId = appId
        debug = isDebug
    }
}
