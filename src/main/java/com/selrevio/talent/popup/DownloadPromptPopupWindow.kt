/*
 * A prompt popup that only shows its layout. Outside taps don't dismiss it, and it sets no click
 * handlers.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import com.selrevio.talent.R
import razerdp.basepopup.BasePopupWindow

class DownloadPromptPopupWindow(context: Context) : BasePopupWindow(context) {
    init {
        setContentView(createPopupById(R.layout.popup_download_prompt))
    }

    override fun onViewCreated(contentView: View) {
        setOutSideTouchable(false)
        setOutSideDismiss(false)
    }

}
