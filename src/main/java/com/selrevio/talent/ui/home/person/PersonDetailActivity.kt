/*
 * Shows one candidate's resume and lets a logged-in user favour, report, share, download, invite
 * or chat with that person. The resume is requested in onResume and on pull-to-refresh. The
 * resumeLiveData observer stores it in resumeInfo, rebuilds the adapter's node list and redraws
 * the bottom bar through fillUI. The buttons read resumeInfo to choose between a login screen, a
 * popup, a purchase page or a next screen. Popups are created lazily and call viewModel methods,
 * whose LiveData results either reload the detail or open the next screen.
 */
package com.selrevio.talent.ui.home.person

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import com.chad.library.adapter.base.entity.node.BaseNode
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.clipData
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ShareUtil
import com.selrevio.common.widget.imagewatcher.GlideImageWatcherLoader
import com.selrevio.common.widget.imagewatcher.ImageWatcherHelper
import com.selrevio.talent.R
import com.selrevio.talent.adapter.PersonDetailAdapter
import com.selrevio.talent.adapter.ResumeTitle
import com.selrevio.talent.entity.home.ResumeInfo
import com.selrevio.talent.entity.home.TagInfo
import com.selrevio.talent.popup.SharePopupWindow
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.member.PackageActivity
import com.selrevio.talent.ui.message.ChatActivity
import com.selrevio.talent.ui.mine.interview.InviteInterviewActivity
import com.selrevio.talent.ui.mine.interview.SelectPositionActivity
import com.selrevio.talent.ui.mine.post.PostNewActivity
import com.selrevio.talent.vm.PersonViewModel
import kotlinx.android.synthetic.main.activity_talent_detail.*

class PersonDetailActivity :
    ViewModelActivity<PersonViewModel>(R.layout.activity_talent_detail) {
    // Read from the intent in initUI; while it is null no detail request is ever made.
    private var personId: String? = null

    companion object {
        /**
         * The extra key must match the one read in initUI.
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, PersonDetailActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", id)
            context.startActivity(intent)
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        personId = intent?.getStringExtra("EXTRA_KEY")
        ivBack.setOnClickListener {
            onBackPressed()
        }
        ivCollect.setOnClickListener {
            collect()
        }
        ivReport.setOnClickListener {
            // Reporting does nothing until a resume has loaded; the trailing 0 is passed through
            // unchanged.
            resumeInfo?.id?.let {
                ReportActivity.startActivity(this, it,0)
            }
        }
        ivShare.setOnClickListener {
            popupShare.showPopupWindow()
        }
        tvLeft.setOnClickListener {
            getResume()
        }
        tvRight.setOnClickListener {
            talk()
        }
        // The spinner is stopped only in the resumeLiveData observer, after the new data arrives.
        refreshLayout.setOnRefreshListener {
            personId?.let { viewModel.personDetail(it) }
        }
        initRecyclerview()
    }

    private fun initRecyclerview() {
        recyclerView.run {
            adapter = mAdapter
        }
    }

    // The click callback gets the tapped image's position and view. It collects every resume_img
    // URL and opens the viewer from that view. rectMap is sized for all images but holds only the
    // tapped view; tapping the third image puts only key 2 in it.
    private val mAdapter: PersonDetailAdapter by lazy {
        PersonDetailAdapter { position, itemView ->
            val imageList: ArrayList<Uri> = arrayListOf()
            if (viewModel.resumeLiveData.value?.resume_img != null) {
                viewModel.resumeLiveData.value?.resume_img?.forEach {
                    imageList.add(Uri.parse(it.img))
                }
            }
            // The helper is built on the first image tap and reused after that.
            if (imageHelper == null)
                imageHelper =
                    ImageWatcherHelper.with(
                        this,
                        GlideImageWatcherLoader()
                    )
            val imageView = itemView as ImageView
            val rectMap = SparseArray<View>(imageList.size)
            rectMap.put(position, itemView)
            imageHelper?.show(imageView, rectMap, imageList)
        }
    }
    var imageHelper: ImageWatcherHelper? = null

    override fun initObserver() {
        super.initObserver()
        // The node order is the resume itself, then one titled section for each non-empty list in
        // a fixed order, then TagInfo last. A resume with no projects or training gets no node for
        // either.
        viewModel.resumeLiveData.observe(this) {
            resumeInfo = it
            mAdapter.setNewInstance(arrayListOf<BaseNode>().apply {
                this.add(it)
                if ((it.work_list?.size ?: 0) > 0)
                    this.add(ResumeTitle("工作简历", it.work_list))
                if ((it.project_list?.size ?: 0) > 0)
                    this.add(ResumeTitle("项目经历", it.project_list))
                if ((it.education_list?.size ?: 0) > 0)
                    this.add(ResumeTitle("教育经历", it.education_list))
                if ((it.training_list?.size ?: 0) > 0)
                    this.add(ResumeTitle("培训经历", it.training_list))
                if ((it.credent_list?.size ?: 0) > 0)
                    this.add(ResumeTitle("获得证书", it.credent_list))
                if ((it.language_list?.size ?: 0) > 0)
                    this.add(ResumeTitle("语言能力", it.language_list))
                this.add(TagInfo(it))
            })
            fillUI(it)
            refreshLayout.finishRefresh()
        }
        viewModel.collectLiveData.observe(this) {
            // A non-zero result means the resume is now favoured. It is stored as a string so that
            // fillUI's comparison with "0" selects the icon.
            toast(if (it != 0) "收藏成功" else "取消收藏成功")
            resumeInfo?.let { info ->
                info.has_favor = it.toString()
                fillUI(info)
            }
        }
        // After a chat is opened, the bottom bar switches to the continue label. The position
        // picker then opens with personId and the uid, or an empty string if there is none.
        viewModel.talkLiveData.observe(this) { it ->
            resumeInfo?.let { info ->
                info.have_chat = it
                fillUI(info)
                personId?.let {
                    SelectPositionActivity.startActivity(this,it,info.uid?:"")
                }
            }
        }
        // A successful resume download reloads the detail so that has_download, and with it the
        // left button's label, are refreshed.
        viewModel.getResumeLiveData.observe(this) {
            personId?.let { viewModel.personDetail(it) }
        }
    }

    private fun fillUI(item: ResumeInfo) {
        // The bottom bar stays hidden until the first resume or favourite result arrives.
        frameBottom.visibility = View.VISIBLE
        ivCollect.isSelected = item.has_favor != "0"
        tvLeft.text = getString(if (item.has_download != 0) R.string.invite_interview else R.string.get_resume)
        tvRight.text = getString(if (item.have_chat != 0) R.string.talk_continue else R.string.talk_now)
    }

    // Shared by every button handler; it stays null until the first resumeLiveData emission, so
    // all actions before then are silently ignored.
    var resumeInfo: ResumeInfo? = null

    // The checks run in order: login, posted job, download status, then interview. For example,
    // with has_fabu 1, has_download 0 and download_resume_num 3, the tips popup shows 3, and
    // confirming it calls viewModel.getResume.
    private fun getResume() {
        if (Constant.token == null) {
            LoginActivity.startActivity(this, false)
            return
        }
        resumeInfo?.let {
            if (it.has_fabu == 0) {
                popupPostJob.setConfirm("企业需有在招职位后才可对人才发起沟通", "立即发布职位", 0)
                popupPostJob.showPopupWindow()
                return
            } else if (it.has_download == 0) {
                if (it.download_resume_num > 0) {
                    popupTips.setContent(it.download_resume_num).showPopupWindow()
                } else {
                    // When no download quota is left, the purchase page opens instead of the
                    // popup.
                    PackageActivity.startActivity(this, "download_resume")
                }
                return
            } else if (it.has_interview == 1)
            {
                showMessage("该简历当前有面试正在进行中,不能重复邀请")
            } else
                InviteInterviewActivity.startActivity(
                    this,
                    it.id ?: "",
                    it.fullname ?: "",
                    it.intention_jobs ?: "",
                    "${it.experience_cn}·${it.education_cn}·${it.age}"
                )
        }
    }

    // Login and posted-job checks match getResume. With an existing chat, a chat_job_id of "0"
    // goes through talkCompany, and any other value opens the chat directly by uid.
    private fun talk() {
        if (Constant.token == null) {
            LoginActivity.startActivity(this, false)
            return
        }
        resumeInfo?.let {
            if (it.has_fabu == 0) {
                popupPostJob.setConfirm("企业需有在招职位后才可对人才发起沟通", "立即发布职位", 0)
                popupPostJob.showPopupWindow()
                return
            } else if (it.have_chat == 1) {
                if (it.chat_job_id=="0")
                {
                    talkCompany()
                }
                else
                it.uid?.let { uid -> ChatActivity.startActivity(this, uid) }
            } else if (it.setmeal_chat_num <= 0 && it.increment_setmeal_chat_num <= 0 && it.setmeal_chat_num != -1) {
                PackageActivity.startActivity(this, "active_communication", "-1")
            } else
                it.fullname?.let { name ->
                    talkTips.setContent(
                        it.setmeal_chat_num,
                        it.increment_setmeal_chat_num,
                        name
                    ).showPopupWindow()
                }
        }
    }

    // Confirming asks the view model to download this resume, and the result arrives in
    // getResumeLiveData.
    private val popupTips: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            resumeInfo?.id?.let { id -> viewModel.getResume(id) }
        }
    }

    // Confirming starts a chat through talkCompany, which uses the quota the popup displayed.
    private val talkTips: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
           talkCompany()
        }
    }

    private val popupShare: SharePopupWindow by lazy {
        SharePopupWindow(this) {
            // The popup reads resumeLiveData directly rather than resumeInfo; before the first
            // load, picking a target does nothing.
            viewModel.resumeLiveData.value?.let { info ->
                when (it) {
                    0 -> {//微信好友
                        ShareUtil.shareWX(
                            this,
                            info.share_url,
                            "[${info.fullname}的简历] - ${info.trade_cn} - 示例招聘网",
                            getString(R.string.share_content_talent)
                        )
                    }
                    1 -> {//微信朋友圈
                        // Same as case 0 except for the trailing false argument passed to shareWX.
                        ShareUtil.shareWX(
                            this,
                            info.share_url,
                            "[${info.fullname}的简历] - ${info.trade_cn} - 示例招聘网",
                            getString(R.string.share_content_talent),
                            false
                        )
                    }
                    2 -> {//QQ好友
                        ShareUtil.shareToQQ(
                            this,
                            info.share_url,
                            "[${info.fullname}的简历] - ${info.trade_cn} - 示例招聘网",
                            getString(R.string.share_content_talent)
                        )
                    }
                    3 -> {//复制链接
                        // share_url is converted with toString, so a null URL is copied as the
                        // text "null".
                        clipData(info.share_url.toString())
                    }
                }
            }

        }
    }

    // Shown by both getResume and talk when has_fabu is 0; confirming opens the job posting
    // screen.
    private val popupPostJob: TipsPopupWindow by lazy {
        TipsPopupWindow(this) {
            PostNewActivity.startActivity(this)
        }
    }

    override val viewModel: PersonViewModel by viewModels()


    // The request follows the icon state that fillUI derived from has_favor. A resume without an
    // id is skipped.
    private fun collect() {
        resumeInfo?.let {
            val id = it.id ?: return
            if (ivCollect.isSelected)
                viewModel.cancelCollect(id)
            else
                viewModel.collect(id)
        }
    }

    override fun onResume() {
        super.onResume()
        // This reload also serves as the first load, because initUI only reads personId. It also
        // refreshes flags that other screens changed, such as after a purchase or an invite.
        personId?.let { viewModel.personDetail(it) }
    }

    internal fun talkCompany()
    {
        // The request sends the uid, a fixed "from" value of "3" and the resume id as rid, each
        // empty when null. Its reply is handled by the talkLiveData observer.
        resumeInfo?.let {
            val hashMap = hashMapOf(
                "uid" to (it.uid ?: ""),
                "from" to "3",
                "rid" to (it.id ?: "")
            )
            viewModel.companyChat(hashMap)
        }
    }
}
