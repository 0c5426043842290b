package com.selrevio.talent.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PaySuccessEvent
import com.selrevio.common.util.ThirdUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信支付回调: WeChat starts this activity with its answer to ThirdUtils.wxPay. Only an answer the
 * SDK accepts as WeChat's reaches onResp; ERR_OK is a paid order.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent the SDK rejects closes the activity here, since onResp will not run to finish
        // it.
        if (!ThirdUtils.api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so getIntent matches the answer being handled.
        setIntent(intent)
        if (!ThirdUtils.api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Every pay answer posts an event, false for failure or cancel; other answers post
            // nothing but still close.
            LiveDataBus.post(PaySuccessEvent(resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        finish()
    }
}
