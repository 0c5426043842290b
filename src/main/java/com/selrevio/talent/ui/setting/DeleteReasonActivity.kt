/*
 * Lets the user pick an account-cancellation reason from a list loaded through the view model and
 * hands it to DeleteActivity. initData requests the list, initObserver puts it into the adapter,
 * and each row click stores its position in the adapter's selected field. Choosing the last row
 * adds a footer with a text box for a custom reason. Confirm then sends either that typed text or
 * the chosen row's value.
 */
package com.selrevio.talent.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ForbidEditText
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.SortInfo
import com.selrevio.talent.vm.SortViewModel

class DeleteReasonActivity : ViewModelActivity<SortViewModel>(R.layout.activity_delete_reason) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DeleteReasonActivity::class.java).singleTop())
        }
    }

    override val viewModel: SortViewModel by viewModels()
    private val mAdapter = object : BaseQuickAdapter<SortInfo, BaseViewHolder>(R.layout.item_delete_reason) {

        // -1 means nothing is chosen. convert compares this with each holder's layoutPosition, so
        // at most one row is marked selected.
        var selected = -1

        override fun convert(holder: BaseViewHolder, item: SortInfo) {
            val tvContent = holder.getView<TextView>(R.id.tvContent)
            tvContent.isSelected = selected == holder.layoutPosition
            tvContent.text = item.value
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        initRecyclerView()

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            if (mAdapter.selected == -1) {
                toast("请选择注销原因")
                return@setOnClickListener
            } else if (mAdapter.selected == mAdapter.data.size - 1) {
                // This is the EditText inside the footer that setFooterView attached when the last
                // row was clicked.
                val etReason = findViewById<EditText>(R.id.etReason)
                val reason = etReason.text.toString().trim()
                if (reason.isEmpty()) {
                    // The field's hint is reused as the prompt when nothing was typed.
                    toast(etReason.hint.toString())
                    return@setOnClickListener
                }
                DeleteActivity.startActivity(this, reason)
                finish()
            } else {
                val reason = mAdapter.getItem(mAdapter.selected).value
                if (reason != null) {
                    DeleteActivity.startActivity(this, reason)
                }
                // The activity closes even when the row's value is null, and in that case
                // DeleteActivity is not opened.
                finish()
            }
        }
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.selected = position
            // The last reason lets the user type a custom one in the footer
            if (mAdapter.selected == mAdapter.data.size - 1) {
                setFooterView()
            } else {
                removeFooter()
            }
            // Rebinding every row clears the old highlight and marks the new one.
            mAdapter.notifyDataSetChanged()
        }
        recyclerView.adapter = mAdapter
    }

    fun setFooterView() {
        // A new footer is inflated on each click of the last row, so its text box starts empty
        // every time.
        val footView = layoutInflater.inflate(R.layout.item_delete_reason_foot, null)
        val etReason = footView.findViewById<EditText>(R.id.etReason)
        // Emoji input is blocked and the length is capped at 50, the same limit the counter shows.
        etReason.filters = arrayOf(ForbidEditText.EmojiInputFilter(), InputFilter.LengthFilter(50))
        etReason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against the cap, for example "12/50" after twelve
                // characters.
                footView.findViewById<TextView>(R.id.tvCount).text = "${s?.length}/50"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mAdapter.setFooterView(footView)
    }

    fun removeFooter() {
        mAdapter.removeAllFooterView()
    }

    override fun initData() {
        viewModel.getSortList(ConstantType.Sort.QS_personal_cancellation)
    }

    override fun initObserver() {
        super.initObserver()

        viewModel.deleteReasonLiveData.observe(this) {
            // The list is replaced, but selected keeps its old value.
            mAdapter.setNewInstance(it.toMutableList())
        }
    }
}
