/*
 * Displays the user's own resume as a read-only list and opens its photos in a full-screen viewer.
 * Loading starts in initData, which asks the view model for the resume, and pull-to-refresh calls
 * the same method. Each emission of the resume LiveData rebuilds the whole adapter list and stops
 * the refresh animation, so the observer is the only place the list is filled. Tapping a resume
 * image gathers every image address from the current resume and hands them, with the tapped view,
 * to a lazily created image watcher.
 */
package com.selrevio.talent.ui.mine.resume

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.common.widget.imagewatcher.GlideImageWatcherLoader
import com.selrevio.common.widget.imagewatcher.ImageWatcherHelper
import com.selrevio.talent.R
import com.selrevio.talent.adapter.PersonDetailAdapter
import com.selrevio.talent.adapter.ResumeTitle
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.home.TagInfo
import com.selrevio.talent.vm.ResumeViewModel

class ResumePreviewActivity : ViewModelActivity<ResumeViewModel>(R.layout.activity_resume_preview) {

    private val mAdapter: PersonDetailAdapter by lazy {
        // The callback reads the latest resume at tap time, so the viewer follows the most recent
        // load; with no resume or no images the address list is empty.
        PersonDetailAdapter { position, view ->
            val uriList = ArrayList<Uri>()
            viewModel.resumeLiveData.value?.resume_img?.forEach {
                val uri = Uri.parse(it.img)
                uriList.add(uri)
            }
            // Built on the first tap rather than in initUI, then reused for later taps.
            if (imageHelper == null) {
                imageHelper = ImageWatcherHelper.with(this, GlideImageWatcherLoader())
            }
            imageHelper?.show(
                view as ImageView,
                SparseArray<ImageView>(uriList.size).apply {
                    put(
                        position,
                        view
                    )
                },
                uriList
            )
        }
    }
    private var imageHelper: ImageWatcherHelper? = null

    override val viewModel: ResumeViewModel by viewModels()

    private var resumeInfo: ResumeInfo? = null

    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener {
                initData()
            }
        }
        initRecyclerview()
    }

    private fun initRecyclerview() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.myResume()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.resumeLiveData.observe(this) {
            resumeInfo = it
            // The order is fixed: resume header first, then each section, then tags. The check
            // reads as (size ?: 0) > 0, so a section whose list is null or empty adds no title;
            // for example, a null project_list adds no project title.
            mAdapter.setNewInstance(arrayListOf<BaseNode>().apply {
                add(it)
                if (it.work_list?.size ?: 0 > 0) {
                    add(ResumeTitle("工作简历", it.work_list))
                }
                if (it.project_list?.size ?: 0 > 0) {
                    add(ResumeTitle("项目经历", it.project_list))
                }
                if (it.education_list?.size ?: 0 > 0) {
                    add(ResumeTitle("教育经历", it.education_list))
                }
                if (it.training_list?.size ?: 0 > 0) {
                    add(ResumeTitle("培训经历", it.training_list))
                }
                if (it.credent_list?.size ?: 0 > 0) {
                    add(ResumeTitle("获得证书", it.credent_list))
                }
                if (it.language_list?.size ?: 0 > 0) {
                    add(ResumeTitle("语言能力", it.language_list))
                }
                add(TagInfo(it))
            })
            // Stops the pull-to-refresh animation started by the listener set in initUI.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ResumePreviewActivity::class.java).singleTop())
        }
    }

}
