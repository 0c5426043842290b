/*
 * Shows one fixed web page inside the shared web layout.
 */
package com.selrevio.talent.ui.center

import android.os.Bundle
import com.selrevio.common.base.BaseFragment
import com.selrevio.common.widget.ProgressWebView
import com.selrevio.talent.R

class CenterFragment : BaseFragment(R.layout.fragment_web) {
    override fun initUI(savedInstanceState: Bundle?) {
        // Enabling progress before loadUrl lets the first page load already show it.
        requireView().findViewById<ProgressWebView>(R.id.webView).setShowProgress(true)
        requireView().findViewById<ProgressWebView>(R.id.webView)
            .loadUrl("https://www.talent-portal.example/appMain/#/")
    }
}
