/*
 * Shows a resume as a tree list and sends taps to edit screens or a photo viewer. initData asks
 * ResumeViewModel for the resume, and the observer on resumeLiveData caches the result in
 * resumeInfo and rebuilds the adapter's nodes. Item clicks and child-view clicks read that cached
 * resumeInfo and open ResumeModifyActivity with a step constant, plus an entry id when one entry
 * was tapped. Photo taps share one lazily built ImageWatcherHelper. A pull-to-refresh or any
 * ResumeModifyEvent on the LiveDataBus reloads the resume, so the list shows fresh data after an
 * edit.
 */
package com.selrevio.talent.ui.mine.resume

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.entity.node.BaseNode
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.ResumeModifyEvent
import com.selrevio.common.extension.singleTop
import com.selrevio.common.widget.imagewatcher.GlideImageWatcherLoader
import com.selrevio.common.widget.imagewatcher.ImageWatcherHelper
import com.selrevio.talent.R
import com.selrevio.talent.adapter.ResumeAdapter
import com.selrevio.talent.adapter.ResumeTitle
import com.selrevio.talent.entity.home.CertificateInfo
import com.selrevio.talent.entity.home.EducationInfo
import com.selrevio.talent.entity.home.ExperienceInfo
import com.selrevio.talent.entity.home.LanguageInfo
import com.selrevio.talent.entity.home.ProjectInfo
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.home.TagInfo
import com.selrevio.talent.entity.home.TrainingInfo
import com.selrevio.talent.popup.PreviewPopupWindow
import com.selrevio.talent.vm.ResumeViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class OnlineActivity : ViewModelActivity<ResumeViewModel>(R.layout.activity_recycler_view) {

    // Scoped to this activity, so the resume and its LiveData survive configuration changes while
    // the activity lives.
    override val viewModel: ResumeViewModel by viewModels()

    // The lambda runs when the adapter reports a tap on a resume image, with an index and the
    // tapped view.
    private val mAdapter by lazy {
        ResumeAdapter { i, view ->
            val tempList: ArrayList<Uri> = ArrayList()
            // Before the first load, or when resume_img is null, the loop runs over an empty list,
            // so the viewer gets no uris.
            for (item in viewModel.resumeLiveData.value?.resume_img ?: mutableListOf()) {
                tempList.add(Uri.parse(item.img))
            }
            // Built on first use and then reused by both the resume-image path and the head-photo
            // path below.
            if (imageHelper == null) {
                imageHelper =
                    ImageWatcherHelper.with(this@OnlineActivity, GlideImageWatcherLoader())
            }
            // The SparseArray holds only the tapped view, under the index the adapter passed. The
            // full uri list is still handed over.
            imageHelper?.show(view as ImageView, SparseArray<View>(tempList.size).apply { put(i, view) }, tempList)
        }
    }

    // Built on the first tap of the title bar's right icon. Its action opens
    // ResumePreviewActivity.
    private val previewPopup by lazy {
        PreviewPopupWindow(this) {
            ResumePreviewActivity.startActivity(this@OnlineActivity)
        }
    }

    // Public and nullable because it is assigned lazily on the first photo tap.
    var imageHelper: ImageWatcherHelper? = null
    // Last resume delivered by resumeLiveData. It stays null until the first load, and click
    // handlers pass it on as it is.
    var resumeInfo: ResumeInfo? = null

    // Order matters: the refresh listener and adapter are wired here, before initObserver starts
    // delivering data into mAdapter.
    override fun initUI(savedInstanceState: Bundle?) {
        // A pull reloads through the same path as the first load. The spinner is stopped in the
        // resumeLiveData observer.
        refreshLayout.setOnRefreshListener { initData() }
        titleBar.setTitleContent(getString(R.string.resume_online))
        titleBar.setRightDrawableResId(R.mipmap.title_more)
        titleBar.setShowRight(true)
        titleBar.setRightClickListener { previewPopup.showPopupWindow() }
        // Click listeners must be set before the adapter is attached, which is done at the end of
        // initRecyclerview.
        initRecyclerview()
    }

    private fun initRecyclerview() {
        recyclerView.apply {
            mAdapter.run {
                // Tapping a section title opens its edit page by the type from editType(); tapping
                // an entry opens the matching type with that entry's id so only that entry is
                // edited.
                setOnItemClickListener { _, _, i ->
                    when (val node = data[i]) {
                        is ResumeTitle -> {
                            // A title whose text matches no branch of editType opens the edit page
                            // with type 0.
                            ResumeModifyActivity.startActivity(
                                this@OnlineActivity,
                                node.editType(),
                                resumeInfo
                            )
                        }
                        is LanguageInfo -> {
                            ResumeModifyActivity.startActivity(
                                this@OnlineActivity,
                                STEP_LANGUAGE,
                                resumeInfo,
                                node.id
                            )
                        }
                        is ExperienceInfo -> {
                            ResumeModifyActivity.startActivity(
                                this@OnlineActivity,
                                STEP_EXPERIENCE,
                                resumeInfo,
                                node.id
                            )
                        }
                        is ProjectInfo -> {
                            ResumeModifyActivity.startActivity(
                                this@OnlineActivity,
                                STEP_PROJECT,
                                resumeInfo,
                                node.id
                            )
                        }
                        is EducationInfo -> {
                            ResumeModifyActivity.startActivity(
                                this@OnlineActivity,
                                STEP_EDUCATION,
                                resumeInfo,
                                node.id
                            )
                        }
                        is TrainingInfo -> {
                            ResumeModifyActivity.startActivity(
                                this@OnlineActivity,
                                STEP_TRAIN,
                                resumeInfo,
                                node.id
                            )
                        }
                        is CertificateInfo -> {
                            ResumeModifyActivity.startActivity(
                                this@OnlineActivity,
                                STEP_CERTIFICATE,
                                resumeInfo,
                                node.id
                            )
                        }
                    }
                }
                // Child clicks handle the header's own buttons. None of these branches passes an
                // entry id, so each opens a whole section.
                setOnItemChildClickListener { _, view, i ->
                    when (view.id) {
                        //基本信息
                        R.id.tvEdit -> ResumeModifyActivity.startActivity(
                            this@OnlineActivity,
                            STEP_BASE,
                            resumeInfo
                        )
                        // The head photo opens in the same viewer as the resume images, but with
                        // only this one photo.
                        R.id.ivHead -> {
                            val tempList: ArrayList<Uri> = ArrayList()
                            // The viewer is always given a one-item list here; a missing photo_img
                            // is an empty uri.
                            tempList.add(Uri.parse(resumeInfo?.photo_img ?: ""))
                            if (imageHelper == null) {
                                imageHelper = ImageWatcherHelper.with(
                                    this@OnlineActivity,
                                    GlideImageWatcherLoader()
                                )
                            }
                            // Here the key i is the adapter position of the clicked item, not an
                            // index into the one-item uri list.
                            imageHelper?.show(view as ImageView, SparseArray<View>(tempList.size).apply { put(i, view) }, tempList)
                        }
//                        求职意向
                        R.id.tvIntentN -> ResumeModifyActivity.startActivity(
                            this@OnlineActivity,
                            STEP_SEEK,
                            resumeInfo
                        )
//                        自我评价
                        R.id.tvDescN -> ResumeModifyActivity.startActivity(
                            this@OnlineActivity,
                            STEP_SELF,
                            resumeInfo
                        )
//                        上传照片
                        R.id.tvPhoto -> ResumeModifyActivity.startActivity(
                            this@OnlineActivity,
                            STEP_PHOTO,
                            resumeInfo
                        )
//                        个人标签
                        R.id.tvTag -> ResumeModifyActivity.startActivity(
                            this@OnlineActivity,
                            STEP_TAG,
                            resumeInfo
                        )
//                        附件管理
                        R.id.tvAnnex -> ResumeModifyActivity.startActivity(
                            this@OnlineActivity,
                            STEP_ANNEX,
                            resumeInfo
                        )
                    }
                }
            }
            // Set last, after both listeners are registered on mAdapter.
            adapter = mAdapter
        }
    }

    // Maps a section title to the edit page type it opens
    private fun ResumeTitle.editType() = when (title) {
        "工作经历" -> STEP_EXPERIENCE
        "项目经历" -> STEP_PROJECT
        "教育经历" -> STEP_EDUCATION
        "培训经历" -> STEP_TRAIN
        "获得证书" -> STEP_CERTIFICATE
        "语言能力" -> STEP_LANGUAGE
        else -> 0
    }

    // Called from the refresh listener and from the bus observer. Results come back only through
    // resumeLiveData.
    override fun initData() {
        viewModel.myResume()
    }

    // super.initObserver() runs first so the base class sets up its observers before this class
    // adds its own.
    override fun initObserver() {
        super.initObserver()
        // Any ResumeModifyEvent, whatever its content, triggers a full reload. Because it is tied
        // to this lifecycle, events are handled only while the activity is active.
        LiveDataBus.toObserve(ResumeModifyEvent::class.java).observe(this, Observer {
            initData()
        })
        // Each emission replaces the whole node list, so no partial update is kept from a previous
        // load.
        viewModel.resumeLiveData.observe(this, Observer {
            resumeInfo = it
            mAdapter.run {
                // Built as the resume header node, one ResumeTitle per resume_array entry, then a
                // trailing TagInfo. With six names that makes eight top-level nodes.
                val tempList: MutableList<BaseNode> = ArrayList()
                tempList.add(it)
                // The position of a name in resume_array picks its list. Index 0, and any index
                // above 5, falls to the else branch and gets work_list.
                for ((index, item) in resources.getStringArray(R.array.resume_array).withIndex()) {
                    when (index) {
                        1 -> tempList.add(ResumeTitle(item, it.project_list))
                        2 -> tempList.add(ResumeTitle(item, it.education_list))
                        3 -> tempList.add(ResumeTitle(item, it.training_list))
                        4 -> tempList.add(ResumeTitle(item, it.credent_list))
                        5 -> tempList.add(ResumeTitle(item, it.language_list))
                        else -> tempList.add(ResumeTitle(item, it.work_list))
                    }
                }
                // Always last, after all section titles, however many names resume_array has.
                tempList.add(TagInfo(it))
                // Replaces the adapter's data wholesale with the new node list.
                setNewInstance(tempList)
            }
            // Runs on every delivery, including the first load when no refresh was in progress.
            refreshLayout.finishRefresh()
        })
    }

    // Entry point for other screens, so callers need no Intent details.
    companion object {
        fun startActivity(context: Context) {
            // Adds the flags from the singleTop extension before starting the activity from the
            // given context.
            context.startActivity(Intent(context, OnlineActivity::class.java).singleTop())
        }
    }
}
