// Stand-in for Umeng's UMConfigure (not served here, and the real one sends analytics off the
// machine): init only records its arguments.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var initialized = false
        private set
    var appKey: String? = null
        private set
    var channel: String? = null
        private set

    /**
     * deviceType and pushSecret are ignored here, unlike Umeng's init.
     */
    @JvmStatic
    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        this.channel = channel
        initialized = true
    }
}
