package com.selrevio.talent.wxapi

import android.app.Activity
import android.os.Bundle
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.ThirdLoginEvent
import com.selrevio.common.util.ThirdUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat's callback: WeChat starts it with its answer. An authorization code is handed on as a
 * ThirdLoginEvent to the screen that asked for it; other answers (shares) only close it.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThirdUtils.api.handleIntent(intent, this)
        // Closes at once whatever the answer; this activity shows nothing of its own.
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // A cancelled or denied login posts nothing, so the waiting screen gets no event.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LiveDataBus.post(ThirdLoginEvent(resp.code))
        }
    }
}
