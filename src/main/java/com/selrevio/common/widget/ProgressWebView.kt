/*
 * WebView that overlays a 3dp horizontal ProgressBar along its top and exposes a JavaScript
 * bridge. Progress reports from the chrome client drive the bar. The page's setStart call updates
 * isStart and posts a PsyStatusEvent that carries no value, so listeners must read isStart back
 * from this view.
 */
package com.selrevio.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PsyStatusEvent
import com.selrevio.common.extension.init

/**
 * WebView with a loading bar on top. isStart is true while the page reports (through the "android"
 * bridge) that a test is running.
 */
class ProgressWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : WebView(context, attrs) {

    var isStart = false
        private set

    private var showProgress = false

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        visibility = View.GONE
    }

    init {
        init()
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, (resources.displayMetrics.density * 3).toInt(), 0, 0))
        // A plain WebViewClient keeps navigations inside this view instead of handing them to
        // another app.
        webViewClient = WebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar shows only while showProgress is true and the page is below 100%.
                // showProgress is read only here, so changing it takes effect at the next progress
                // update.
                progressBar.visibility = if (showProgress && newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        addJavascriptInterface(object {
            @JavascriptInterface
            fun setStart(start: Boolean) {
                isStart = start
                LiveDataBus.post(PsyStatusEvent())
            }
        }, "android")
    }

    fun setShowProgress(show: Boolean) {
        showProgress = show
    }
}
