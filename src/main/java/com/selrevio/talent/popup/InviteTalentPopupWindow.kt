/*
 * Shows a popup listing Psychological items in a RecyclerView, where tapping a row makes it the
 * selection and the generate-link button hands the chosen id and title to confirm. setContent must
 * be called first: it installs the item click listener, attaches the adapter and loads the list.
 * Each tap stores the row's id and title in sltId and sltName, and redraws the list so convert
 * highlights only the row whose id matches. The button does nothing until an id has been chosen.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.Psychological
import razerdp.basepopup.BasePopupWindow

class InviteTalentPopupWindow(context: Context,
                              private val confirm: ((String, String) -> Unit)? = null
) : BasePopupWindow(context) {

    /**选中项的id*/
    var sltId: String? = ""

    /**
     * Title of the chosen row, always set together with sltId in the item click listener.
     */
    var sltName: String? = ""

    init {
        setContentView(createPopupById(R.layout.popup_invite_talent))
    }


    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.tvGenerateLink).setOnClickListener {
            // A null or empty id both count as no selection, so confirm is skipped and the popup
            // stays open.
            if ((sltId ?: "") != "") {
                confirm?.invoke(sltId?: "", sltName?: "")
                dismiss()
            }
        }
    }


    private val mAdapter =
        object : BaseQuickAdapter<Psychological, BaseViewHolder>(R.layout.item_select_invite), LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: Psychological) {
                holder.setText(R.id.tvJobName, item.title)

                // Highlighting is decided by id, so every row whose id equals sltId is shown as
                // selected, including rows from a later list if the id repeats.
                holder.getView<TextView>(R.id.tvJobName).isSelected = item.id == sltId
                holder.getView<View>(R.id.ivChoice).visibility = if (item.id == sltId) View.VISIBLE else View.GONE
            }
        }

    fun setContent(psyList: MutableList<Psychological>) : InviteTalentPopupWindow{
        mAdapter.apply {
            setOnItemClickListener { _, _, position ->
                sltId = data[position].id
                sltName = data[position].title
                // A full refresh is needed because the previously selected row must also be
                // redrawn to drop its highlight, not just the tapped one.
                notifyDataSetChanged()
            }
        }
        findViewById<RecyclerView>(R.id.rvInvite).adapter = mAdapter
        mAdapter.setNewInstance(psyList)
        return this
    }

}
