/*
 * Shares content to WeChat and QQ: a web page to WeChat with the launcher icon as its thumbnail, a
 * local image to WeChat, a local image to QQ, and a link to QQ. Each method builds a new SDK
 * instance on every call, fills in the platform's request object or parameter bundle, and hands it
 * to the installed app. The WeChat methods return early with a toast when WeChat is missing. QQ
 * results all go to MyIUiListener.
 */
package com.selrevio.common.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.selrevio.common.extension.context
import com.selrevio.talent.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

object ShareUtil {
    /**
     * isSession true sends to a chat session, false to the timeline.
     */
    fun shareWX(context: Context?, webUrl: String?, title: String?, content: String?, isSession:Boolean = true) {
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            ToastUtils.showLong("您还没有安装微信")
            return
        }

        val webPage = WXWebpageObject()
        webPage.webpageUrl = webUrl
        val msg = WXMediaMessage(webPage)
        msg.title = title
        msg.description = content
        // The thumbnail is the launcher icon drawn into a bitmap by getBitmap.
        msg.setThumbImage(getBitmap(R.mipmap.ic_launcher))

        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        if (isSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        api.sendReq(req)
    }

    fun shareImage2Friends(context: Context, imageFilePath: String, share2Friends: Boolean = true) {
        // The API is created without an app id, and registerApp below sets the id before the
        // request is sent.
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, null)
        if (!api.isWXAppInstalled) {
            ToastUtils.showLong("您还没有安装微信")
            return
        } else {
            val imgObj = WXImageObject()
            imgObj.setImagePath(imageFilePath)
            val msg = WXMediaMessage(imgObj)
            api.registerApp("YOUR_WECHAT_APP_ID")
            val req = SendMessageToWX.Req()
            req.message = msg
            // share2Friends true targets a chat session, false the timeline.
            req.scene = if (share2Friends) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
            api.sendReq(req)
        }
    }

    fun onClickShare(activity: Activity, imageFilePath: String) {
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        if (!mTencent.isQQInstalled(activity)) {
            ToastUtils.showShort(activity.getString(R.string.qq_not_install))
        }

        val params = Bundle()
        params.putString("imageLocalUrl", imageFilePath)
        params.putString("appName", activity.getString(R.string.app_name))
        // 纯图片分享
        params.putInt("req_type", 5)
        mTencent.shareToQQ(activity, params, MyIUiListener())
    }

    /**
     * 分享到QQ
     */
    fun shareToQQ(activity: Activity, webUrl: String?, title: String?, content: String?) {
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        if (!mTencent.isQQInstalled(activity)) {
            ToastUtils.showShort(activity.getString(R.string.qq_not_install))
        }

        val params = Bundle()
        // req_type 1 with title, summary and targetUrl builds a link share, with imageUrl left
        // empty.
        params.putInt("req_type", 1)
        params.putString("title", title)
        params.putString("summary", content)
        params.putString("targetUrl", webUrl)
        params.putString("imageUrl", "")
        params.putString("appName", activity.getString(R.string.app_name))
        // A Handler built without a Looper binds to the calling thread's looper, so the share runs
        // later on that thread, and calling this from a thread with no looper throws.
        val handler = Handler()
        handler.post { mTencent.shareToQQ(activity, params, MyIUiListener()) }
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap, using the app-wide
     * context from the extension import rather than a caller's context; the !! throws if no
     * drawable is returned.
     */
    private fun getBitmap(resId:Int): Bitmap {
        val icon = ContextCompat.getDrawable(context, resId)
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(icon!!.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        icon.draw(canvas)
        return bitmap
    }

    /**
     * Every callback is empty, so QQ completion, cancel, error and warning results are all
     * ignored.
     */
    class MyIUiListener : IUiListener {

        override fun onCancel() {

        }

        override fun onComplete(response: Any) {

        }

        override fun onError(uiError: UiError) {

        }

        override fun onWarning(warningCode: Int) {

        }

    }
}
