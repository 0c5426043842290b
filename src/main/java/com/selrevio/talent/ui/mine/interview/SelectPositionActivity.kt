/*
 * Shows a list of interview positions and lets the user pick one, then links that position to a
 * chat with another user. The job list is loaded by SortViewModel using the "EXTRA_KEY" id. The
 * chosen job id is held in PersonViewModel.selectJidLiveData, which is "-1" when nothing is
 * chosen, and rows read it to show their check mark. Confirming sends chatUpdate. The later
 * talkLiveData emission opens ChatActivity and closes this screen.
 */
package com.selrevio.talent.ui.mine.interview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.InterviewJobs
import com.selrevio.talent.ui.message.ChatActivity
import com.selrevio.talent.vm.PersonViewModel
import com.selrevio.talent.vm.SortViewModel
import android.view.View

class SelectPositionActivity :
    ViewModelActivity<PersonViewModel>(R.layout.activity_select_position) {

    companion object {
        /**
         * id picks the job list to load, and uid is the chat partner. jobId is an optional job id
         * to preselect and compare against on confirm.
         */
        fun startActivity(context: Context, id: String, uid: String, jobId: String? = null) {
            val intent = Intent(context, SelectPositionActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", id)
            intent.putExtra("EXTRA_KEY_SECOND", uid)
            intent.putExtra("EXTRA_KEY_THIRD", jobId)
            context.startActivity(intent)
        }
    }

    private val mAdapter =
        object : BaseQuickAdapter<InterviewJobs, BaseViewHolder>(R.layout.item_select_position),
            LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: InterviewJobs) {
                holder.setText(R.id.tvJobName, item.jobs_name)
                // Only the row whose id equals the current selection shows the check mark, so rows
                // must be rebound whenever the selection changes.
                holder.getView<View>(R.id.ivChoice).visibility =
                    if (item.id == viewModel.selectJidLiveData.value) View.VISIBLE else View.GONE
            }
        }
    private val sortViewModel by viewModels<SortViewModel>()
    override val viewModel by viewModels<PersonViewModel>()


    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        initRecyclerView()

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // Picking the same job that was passed in just closes the screen without an update.
            // With no jobId extra, null never equals the initial "-1".
            if (intent?.getStringExtra("EXTRA_KEY_THIRD") == viewModel.selectJidLiveData.value) {
                finish()
            } else if (viewModel.selectJidLiveData.value != "-1") {
                val uid = intent.getStringExtra("EXTRA_KEY_SECOND")
                // If no uid extra was given, the click does nothing.
                uid?.let {
                    val map = hashMapOf(
                        "to_uid" to it,
                        "jid" to viewModel.selectJidLiveData.value.orEmpty()
                    )
                    viewModel.chatUpdate(map)
                }
            } else {
                showMessage("请选择职位")
            }
        }
    }

    fun initRecyclerView() {
        val rvPosition = findViewById<RecyclerView>(R.id.rvPosition)

        mAdapter.setOnItemClickListener { _, _, position ->
            viewModel.selectJidLiveData.value = mAdapter.data[position].id
            viewModel.postNameLiveData.value = mAdapter.data[position]
            // Rebinds all rows so the previous row's check mark is hidden.
            mAdapter.notifyDataSetChanged()
        }
        rvPosition.adapter = mAdapter
    }


    override fun initData() {
        intent.getStringExtra("EXTRA_KEY")?.let {
            sortViewModel.interviewJobs(it)
        }
    }

    override fun initObserver() {
        super.initObserver()
        // "-1" marks that no position is selected yet
        viewModel.selectJidLiveData.value = intent?.getStringExtra("EXTRA_KEY_THIRD") ?: "-1"
        sortViewModel.interviewJobsLiveData.observe(this) {
            mAdapter.setNewInstance(it?.toMutableList())
        }
        viewModel.talkLiveData.observe(this) {
            intent.getStringExtra("EXTRA_KEY_SECOND")?.let { uid ->
                ChatActivity.startActivity(
                    this,
                    uid,
                    if (intent?.getStringExtra("EXTRA_KEY_THIRD").isNullOrEmpty()) null else viewModel.postNameLiveData.value
                )
                finish()
            }
        }
    }


}
