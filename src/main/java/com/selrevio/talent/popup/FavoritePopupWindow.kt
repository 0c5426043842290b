/*
 * A popup whose single button cancels a favorite by id. setData stores only the id, while
 * setContent also replaces the button's label. A click dismisses first and then passes the id to
 * the optional callback.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.selrevio.talent.R
import razerdp.basepopup.BasePopupWindow

class FavoritePopupWindow(context: Context, private val cancel: ((String) -> Unit)? = null) :
    BasePopupWindow(context) {

    private var id: String? = null

    init {
        setContentView(createPopupById(R.layout.popup_favorite_cancel))
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
            // Nothing is called if no id was set or no callback was given. A later setData or
            // setContent call overwrites the id.
            id?.let { cancel?.invoke(it) }
        }
    }

    fun setData(id: String): FavoritePopupWindow {
        this@FavoritePopupWindow.id = id
        return this@FavoritePopupWindow
    }

    fun setContent(id: String, content: String): FavoritePopupWindow {
        findViewById<TextView>(R.id.tvCancel).text = content
        this@FavoritePopupWindow.id = id
        return this@FavoritePopupWindow
    }
}
