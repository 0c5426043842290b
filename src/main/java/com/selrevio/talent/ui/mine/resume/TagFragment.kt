/*
 * Lets the user pick up to five tags for the resume held in the activity-scoped ResumeViewModel,
 * then saves them. initObserver first collects the resume's comma-separated tag ids. When the tag
 * list arrives, it marks the matching items selected and seeds the adapter's count. Item clicks
 * toggle isSelected and keep that count in step, and submit joins the selected ids into one string
 * for editTag.
 */
package com.selrevio.talent.ui.mine.resume

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.extension.toast
import com.selrevio.talent.R
import com.selrevio.talent.vm.ResumeViewModel
import com.selrevio.talent.vm.SortViewModel

class TagFragment : ViewModelFragment<ResumeViewModel>(R.layout.fragment_resume_tag) {

    private val mAdapter = TagAdapter(R.layout.item_resume_tag_select)

    private val selectTagList = mutableListOf<String>()

    override val viewModel: ResumeViewModel by activityViewModels()

    private val sortViewModel by viewModels<SortViewModel>()

    override fun initUI(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            submit()
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (mAdapter.data[position].isSelected == false) {
                // selectedCount is the running count of selected tags, so this caps the selection at 5;
                // a sixth tap only shows a message.
                if (mAdapter.selectedCount < 5) {
                    ++mAdapter.selectedCount
                    mAdapter.data[position].isSelected = !mAdapter.data[position].isSelected!!
                } else {
                    showMessage("最多选择5个")
                }
            } else {
                // The zero guard keeps the count from going negative if it ever falls behind the
                // items.
                if (mAdapter.selectedCount > 0) --mAdapter.selectedCount
                mAdapter.data[position].isSelected = !mAdapter.data[position].isSelected!!
            }
            // Redraws only this row, so convert picks up the new isSelected.
            mAdapter.notifyItemChanged(position)
        }
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        sortViewModel.getTagList()
    }

    private fun submit() {
        val resumeId = viewModel.resumeLiveData.value?.id
        // Without a resume id nothing is sent.
        if (resumeId.isNullOrEmpty()) {
            toast("简历获取失败,请刷新页面")
            return
        }
        // Joins the ids of selected tags with commas, so ids 3 and 7 give "3,7"; with no selection
        // the tag value is an empty string.
        val stringBuffer = StringBuffer()
        sortViewModel.tagLiveData.value?.forEach {
            if (it.isSelected == true) {
                if (stringBuffer.isEmpty()) {
                    stringBuffer.append(it.id)
                } else {
                    stringBuffer.append(",")
                    stringBuffer.append(it.id)
                }
            }
        }
        val map = hashMapOf(
            "pid" to resumeId,
            "tag" to stringBuffer.toString()
        )
        viewModel.editTag(map, 5)
    }

    override fun initObserver() {
        // Reads the resume only once, at setup; if it has not loaded yet, nothing is preselected.
        // A tag of "3,7" adds "3" and "7".
        viewModel.resumeLiveData.value?.tag?.let { tag ->
            val split = tag.split(",")
            split.forEach {
                selectTagList.add(it)
            }
        }

        sortViewModel.tagLiveData.observe(this) {
            for (select in selectTagList) {
                for (tag in it) {
                    // Each saved id marks only the first tag with a matching id.
                    if (tag.id == select) {
                        tag.isSelected = true
                        break
                    }
                }
            }
            // Preselected tags count toward the selection limit
            mAdapter.selectedCount = it.count { tag -> tag.isSelected == true }
            // toMutableList copies the list but not its SortInfo items, so clicks change the same
            // objects that submit reads from tagLiveData.
            mAdapter.setNewInstance(it.toMutableList())
        }
    }
}
