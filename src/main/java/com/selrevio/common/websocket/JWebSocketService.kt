/*
 * An Android bound service that hands out the process-wide socket client. The client is created
 * once, under a lock, on first use. Each bind logs in when a token is present.
 */
package com.selrevio.common.websocket

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.selrevio.common.config.Constant

class JWebSocketService : Service() {

    private val mBinder = JWebSocketClientBinder()

    companion object {
        private val client by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            JWebSocketClient()
        }

        fun getInstance() = client
    }

    override fun onBind(intent: Intent?): IBinder {
        if (Constant.token != null) getInstance().loginIM()
        return mBinder
    }

    inner class JWebSocketClientBinder : Binder() {
        val service: JWebSocketService
            get() = this@JWebSocketService
    }

}
