/*
 * Lists pending interview results in a popup that an outside tap can't close. Views are cached in
 * onViewCreated, and setData fills them. Tapping a row opens that interview's detail screen and
 * closes the popup.
 */
package com.selrevio.talent.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selrevio.common.widget.MaxLimitRecyclerView
import com.selrevio.talent.R
import com.selrevio.talent.adapter.InterviewAdapter
import com.selrevio.talent.entity.mine.InterviewInfo
import com.selrevio.talent.ui.mine.interview.InterviewInfoActivity
import razerdp.basepopup.BasePopupWindow

class InterviewPopupWindow(context: Context) : BasePopupWindow(context) {

    private var rvInterview: MaxLimitRecyclerView? = null
    private var tvTitle: TextView? = null

    init {
        setContentView(createPopupById(R.layout.popup_interview))
    }

    override fun onViewCreated(contentView: View) {
        setOutSideTouchable(false)
        setOutSideDismiss(false)
        rvInterview = findViewById(R.id.rvInterview)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        tvTitle = findViewById(R.id.tvTitle)
    }

    /**
     * Each call builds a new adapter, so old rows and listeners are replaced, not merged. If the
     * cached views are null, that step is skipped.
     */
    fun setData(interview: List<InterviewInfo>): InterviewPopupWindow {
        rvInterview?.let {
            val adapter = InterviewAdapter()
            adapter.setNewInstance(interview.toMutableList())
            adapter.setOnItemClickListener { _, _, position ->
                (adapter.data[position]).did?.let { did -> InterviewInfoActivity.startActivity(context, did) }
                dismiss()
            }
            it.adapter = adapter
        }
        tvTitle?.let {
            // The count comes from the list size; for example, a three-item list puts 3 in the
            // title.
            it.text = "您有${interview.size}个面试结果待确认"
        }
        return this@InterviewPopupWindow
    }
}
