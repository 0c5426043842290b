/*
 * Gathers app-wide top-level helpers: toasts, clipboard copy, WebView setup, span building for
 * styled text, a send-code countdown, request signing, AES helpers, paging flags for list
 * adapters, chat timestamps and Glide image loading. The global `context` must be set through
 * `Context.init()` before anything that reads it, since `versionName`, `getPx`, `px` and
 * `loadRoundImage` all depend on it. Chat timestamps from `getCTime` are decoded by `getCTimeKey`
 * and `chatTime`, which both divide by 1,000,000 to get back milliseconds.
 */
package com.selrevio.common.extension

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.network.base.PageData
import com.selrevio.common.widget.image.transform.RoundedCornersTransformation
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.entity.message.IContent

/**
 * Milliseconds in a day: 86,400,000, which fits in an Int.
 */
const val ONE_DAY = 1000 * 60 * 60 * 24

/**
 * 604,800,000 ms; used by `chatTime` to decide whether a weekday label applies.
 */
const val ONE_WEEK = ONE_DAY * 7

fun toast(msg: Int) {
    ToastUtils.showShort(msg)
}

fun toast(msg: String) {
    ToastUtils.showShort(msg)
}

/**
 * 剪贴板
 */
fun Context.clipData(text: CharSequence) {
    // The service is cast without a check, so this assumes the clipboard service is always
    // returned.
    getSystemService(Context.CLIPBOARD_SERVICE).also {
        (it as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Label", text))
    }
    toast("已复制到剪贴板")
}

/**
 * 初始化Webview加载
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.init() {
    // Turns off the overscroll glow. Fit-to-width and wide viewport below let pages scale to the
    // screen, and zoom is disabled.
    overScrollMode = View.OVER_SCROLL_NEVER
    settings.javaScriptEnabled = true
    settings.loadWithOverviewMode = true
    settings.setSupportZoom(false)
    settings.domStorageEnabled = true
    settings.useWideViewPort = true
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
}

fun WebView.loadFullScreenHtml(content: String) {
    // The inline CSS removes all margins and stretches images and the #content element to full
    // width, so fragments fill the WebView edge to edge.
    val html = "<!DOCTYPE html>" +
            "<html>" +
            "<head>" +
            "<meta charset=\"utf-8\">" +
            "<style>" +
            "img,#content{width:100%}" +
            " img{display: block;}" +
            "*{margin:0;padding: 0}" +
            "</style>" +
            "</head>" +
            "<body>" +
            content +
            "</body>" +
            "</html>"
    loadDataWithBaseURL("", html, "text/html", "utf-8", null)
}

/**
 * 公司名7个字符+...
 */
fun String.subCompany(): String {
    var name = this
    // Keeps the first 7 chars, e.g. "ABCDEFGHIJ" becomes "ABCDEFG..."; strings of 7 or fewer are
    // returned as is.
    if(this.length > 7) {
        name = substring(0,7)+"..."
    }
    return name
}

/**
 * Colors only the appended part, e.g. "Total: ".appendColor(red, "5") spans index 7 to 8.
 */
fun String.appendColor(color : Int,content : String): SpannedString {
    val allString = SpannableStringBuilder();
    allString.append(this)
    val fgSpan = ForegroundColorSpan(color)
    val colorStart = allString.length                              // 当前的位置，就是颜色替换的起始位置
    allString.append(content)                                    // 在后面加上文字
    allString.setSpan(fgSpan,colorStart,allString.length,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return SpannedString(allString);
}

/**
 * Both spans start at the same offset, so the appended text is recolored and scaled while the
 * receiver keeps its style; scale 1.0 leaves the size unchanged.
 */
fun String.appendColor(color : Int,scale : Float = 1.0f,content : String): SpannedString {
    val allString = SpannableStringBuilder();
    allString.append(this)
    val sizeSpan = RelativeSizeSpan(scale);                     //为了显示字体大小
    val sizeStart = allString.length                              // 这里获得的就是尺寸替换的起始位置
    val fgSpan = ForegroundColorSpan(color)
    val colorStart = allString.length                              // 当前的位置，就是颜色替换的起始位置
    allString.append(content)                                    // 在后面加上文字
    allString.setSpan(fgSpan,colorStart,allString.length,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    allString.setSpan(sizeSpan,sizeStart,allString.length,  // 这里就是把第二个文字尺寸变大
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return SpannedString(allString);
}

/**
 * The result is content enlarged 1.8x followed by unit at normal size; the receiver string is not
 * part of the output.
 */
fun String.appendUnit(content : String?, unit : String): SpannedString {
    val allString = SpannableStringBuilder();
    val sizeSpan = RelativeSizeSpan(1.8f);                     //为了显示字体大小
    val sizeStart = allString.length                              // 这里获得的就是尺寸替换的起始位置
    allString.append(content)                                    // 在后面加上文字
    allString.setSpan(sizeSpan,sizeStart,allString.length,  // 这里就是把第二个文字尺寸变大
    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    allString.append(unit)
    return SpannedString(allString);
}

/**
 * 验证码倒计时
 */
fun TextView.countdownCode(second: Long) {
    // Disables the button until onFinish re-enables it and shows the resend label; each tick shows
    // the whole seconds left, rounded down.
    isEnabled = false
    val timer = object : CountDownTimer(second * 1000, 1000) {
        override fun onFinish() {
            isEnabled = true
            text = context.getString(R.string.resend)
        }

        override fun onTick(millisUntilFinished: Long) {
            text = "${millisUntilFinished / 1000}秒"
        }
    }
    timer.start()
    // A detached view gets its timer cancelled at once. Otherwise the listener cancels it on
    // detach, so no ticks reach a view that has left the window.
    if (!ViewCompat.isAttachedToWindow(this)) {
        timer.cancel()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                timer.cancel()
            }
        })
    }
}

/**
 * 发起请求参数签名
 */
fun Map<String, String>.signature(): String {
    val keyValue = StringBuilder()
    // Sorting by key gives a stable order, e.g. {b=2, a=1} becomes "a=1&b=2" before the fixed
    // suffix is appended and the whole string is MD5-hashed to hex.
    val params = entries.sortedBy { it.key }.toMap()
    params.forEach {
        if (keyValue.isNotEmpty()) {
            keyValue.append("&")
        }
        keyValue.append("${it.key}=${it.value}")
    }
    return EncryptUtils.encryptMD5ToString(
        keyValue.append(
            "SIGNATURE_SALT_PLACEHOLDER"
        ).toString()
    )
}

/**
 * `associate` keeps iteration order, so the sorted order survives into the map used for signing.
 */
fun <K, V> Iterable<Map.Entry<K, V>>.toMap(): Map<K, V> = associate { it.key to it.value }

/**
 * Map转List
 */
fun Map<String, String>.transformList(): List<SortInfo> {
    val list = mutableListOf<SortInfo>()
    forEach {
        list.add(SortInfo(it.key, it.value))
    }
    if (list.size > 1) {
        // Ids are parsed as Int for a numeric sort; a non-numeric id throws NumberFormatException,
        // and a null id sorts first.
        list.sortBy { it.id?.toInt() }
    }
    return list
}

/**
 * AES加密
 */
fun String.encryptData(bytesKeyAES: ByteArray): String {
    return EncryptUtils.encryptAES2HexString(
        this.toByteArray(),
        bytesKeyAES,
        "AES/ECB/PKCS5Padding",
        null
    )
}

/**
 * AES解密
 */
fun String.decryptData(bytesKeyAES: ByteArray): String {
    // The input is Base64-decoded and then decrypted; if decryption returns null, the result is an
    // empty string.
    return String(
        EncryptUtils.decryptBase64AES(
            this.toByteArray(),
            bytesKeyAES,
            "AES/ECB/PKCS5Padding",
            null
        ) ?: byteArrayOf()
    )
}

fun BaseQuickAdapter<*, BaseViewHolder>.quickLoadMore(page: PageData<*>) {
    // A full page of 10 items means more may follow, so load-more stays enabled; a shorter page,
    // e.g. 7, turns it off.
    loadMoreModule.isEnableLoadMore = page.list.size == 10
    loadMoreModule.loadMoreComplete()
    notifyDataSetChanged()
}

fun BaseQuickAdapter<*, BaseViewHolder>.quickFetchMore(page: PageData<*>) {
    upFetchModule.isUpFetchEnable = page.list.size == 10
    upFetchModule.isUpFetching = false
}


fun List<IContent>.diff(iContent: IContent): Int {
    // Returns -1 when the message has no server timestamp and is_send is "0"; otherwise it scans
    // from the end and returns the index of the last item with the same c_timest.
    if (iContent.s_timest == null && iContent.is_send == "0"){
        return -1
    }else{
        for (i in (this.size-1) downTo 0 step 1){
            if (this[i].c_timest == iContent.c_timest){
                return i
            }
        }
        return -1
    }
}

/**
 * Packs milliseconds times 1,000,000 plus the low six digits of nanoTime, which separates values
 * created in the same millisecond.
 */
fun getCTime():Long = System.currentTimeMillis() * 1000000 + System.nanoTime() % 1000000

/**
 * Recovers milliseconds and keeps the last 9 digits, e.g. 1,234,567,890,123 ms gives 567,890,123.
 */
fun Long.getCTimeKey():Int = ((this / 1000000) % 1000000000).toInt()

fun Long.chatTime(): String{
    val time = (this / 1000000)
    return if (TimeUtils.isToday(time)){
        TimeUtils.millis2String(time,"HH:mm")
    }else if (TimeUtils.isToday(time + ONE_DAY)){
        TimeUtils.millis2String(time,"昨天 HH:mm")
    }else if (System.currentTimeMillis() - time < ONE_WEEK){
        TimeUtils.millis2String(time, "${TimeUtils.getChineseWeek(time)} HH:mm")
    }else{
        TimeUtils.millis2String(time,"yyyy-MM-dd HH:mm")
    }
}

/**
 * 全局的应用Context，CustomInitializer中初始化
 */
lateinit var context: Context
    private set

fun Context.init() {
    // Stores the application context, not the caller, so no Activity is held. Reading `context`
    // before this runs throws UninitializedPropertyAccessException.
    context = applicationContext
}

val versionName: String
    get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

fun Intent.singleTop(): Intent = addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

/**
 * CLEAR_TOP plus SINGLE_TOP reuses an existing instance and finishes the activities above it.
 */
fun Intent.single(): Intent = addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)

/**
 * Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
fun getPx(dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

val Int.px: Int
    /**
     * Exposed to Java as dpToPx.
     */
    @JvmName("dpToPx") get() = getPx(this)

fun ImageView.loadCircleImage(url: String, @DrawableRes placeholder: Int = 0) {
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).transform(CircleCrop()).into(this)
}

fun ImageView.loadCircleImage(@DrawableRes resId: Int) {
    Glide.with(this).load(resId).transform(CircleCrop()).into(this)
}

fun ImageView.loadRoundImage(
    url: String,
    radius: Int = 0,
    cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL,
    @DrawableRes placeholder: Int = 0
) {
    // The radius is given in dp and converted with getPx. The same drawable serves as placeholder
    // and error image.
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder)
        .transform(RoundedCornersTransformation(getPx(radius), cornerType)).into(this)
}

fun ImageView.loadCenterImage(url: String?, @DrawableRes error: Int? = null, @DrawableRes placeholder: Int = 0) {
    // Without an error drawable, failures show the placeholder instead.
    Glide.with(this).load(url).placeholder(placeholder).error(error ?: placeholder).transform(CenterInside()).into(this)
}

fun ImageView.loadCenterImage(@DrawableRes resId: Int) {
    Glide.with(this).load(resId).transform(CenterInside()).into(this)
}
