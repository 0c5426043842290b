/*
 * Handles Alipay payment and WeChat payment and login. One lazily created WeChat API, built from
 * the shared app context, serves both wxPay and wxAuth. Alipay's result comes back directly as an
 * AliResult, while the WeChat methods only dispatch a request.
 */
package com.selrevio.common.util

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.selrevio.common.extension.context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ThirdUtils {
    val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID") }

    /**
     * 支付宝支付
     */
    suspend fun aliPay(activity: Activity?, params: String?): AliResult {
        // payV2 blocks until payment ends, so it runs on the IO dispatcher, and true asks the SDK
        // to show its loading indicator.
        return withContext(Dispatchers.IO) {
            val map = PayTask(activity).payV2(params, true)
            AliResult(map)
        }
    }

    /**
     * 微信支付
     */
    fun wxPay(map: Map<*, *>): Boolean {
        if (api.isWXAppInstalled) {
            val request = PayReq()
            api.registerApp("YOUR_WECHAT_APP_ID")
            // Each "as String" cast throws if the key is missing or not a string, whereas
            // timestamp uses toString, so a number is accepted and null becomes "null".
            request.appId = map["appid"] as String
            request.partnerId = map["partnerid"] as String
            request.prepayId = map["prepayid"] as String
            request.nonceStr = map["noncestr"] as String
            request.timeStamp = map["timestamp"].toString()
            request.packageValue = map["package"] as String
            request.sign = map["sign"] as String
            api.sendReq(request)
            return true
        }
        // Returns false only when WeChat is not installed, and in that case sends nothing.
        return false
    }

    /**
     * 微信注册登录
     */
    fun wxAuth(){
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        api.sendReq(req)
    }
}
