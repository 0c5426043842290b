/*
 * Registers two process-wide observers on LiveDataBus, one for token-null and one for
 * token-invalid events. Each logs out of the web socket, clears the default MMKV store, sets
 * Constant.first and opens LoginActivity, differing only in the boolean passed.
 */
package com.selrevio.common.base

import android.app.Application
import com.selrevio.common.config.Constant
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.TokenInvalidEvent
import com.selrevio.common.event.TokenNullEvent
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.talent.ui.login.LoginActivity
import com.tencent.mmkv.MMKV

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // observeForever has no lifecycle owner, so these run for the life of the process, even
        // when no screen is visible.
        LiveDataBus.toObserve(TokenNullEvent::class.java).observeForever {
            JWebSocketService.getInstance().loginOut()
            MMKV.defaultMMKV().clearAll()
            Constant.first = true
            LoginActivity.startActivity(this, false)
        }
        LiveDataBus.toObserve(TokenInvalidEvent::class.java).observeForever {
            JWebSocketService.getInstance().loginOut()
            MMKV.defaultMMKV().clearAll()
            Constant.first = true
            LoginActivity.startActivity(this, true)
        }
    }

}
