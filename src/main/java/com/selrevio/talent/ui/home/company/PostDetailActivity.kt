/*
 * Shows one job posting fetched by id, and lets the user favorite, share, report, apply, mark it
 * uninterested or start a chat with the company. The id comes from the "EXTRA_KEY" extra, read in
 * initUI or onNewIntent. initData and pull-to-refresh call PostViewModel.jobShow, and the
 * jobLiveData observer renders the result through fillUI. Result streams for favorite, apply and
 * interest patch the JobInfo already held in jobLiveData and call fillUI again instead of
 * refetching. Report, apply and chat actions first require a token and Constant.create equal to
 * "1". The personViewModel talkLiveData observer opens ChatActivity.
 */
package com.selrevio.talent.ui.home.company

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.core.content.ContextCompat

import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PostInterestedEvent
import com.selrevio.common.extension.clipData
import com.selrevio.common.extension.context
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.singleTop
import com.selrevio.common.extension.toast
import com.selrevio.common.util.ShareUtil
import com.selrevio.talent.R
import com.selrevio.talent.entity.home.JobInfo
import com.selrevio.talent.entity.mine.InterviewJobs
import com.selrevio.talent.popup.SharePopupWindow
import com.selrevio.talent.popup.TalkPopupWindow
import com.selrevio.talent.popup.TipsPopupWindow
import com.selrevio.talent.ui.complement.PostSeekActivity
import com.selrevio.talent.ui.home.person.ReportActivity
import com.selrevio.talent.ui.login.LoginActivity
import com.selrevio.talent.ui.message.ChatActivity
import com.selrevio.talent.vm.PersonViewModel
import com.selrevio.talent.vm.PostViewModel
import kotlinx.android.synthetic.main.activity_post_detail.*

class PostDetailActivity : ViewModelActivity<PostViewModel>(R.layout.activity_post_detail) {

    override val viewModel: PostViewModel by viewModels()

    private val personViewModel: PersonViewModel by viewModels()

    // Built lazily on first use; confirming applies with the intent id rather than the loaded
    // job's id.
    private val resumeApplyTips by lazy {
        TipsPopupWindow(this) {
            //申请投递简历
            id?.let {
                viewModel.resumeApply(it)
            }
        }
    }

    // Confirming marks the loaded job as uninterested, using its id from jobLiveData.
    private val popupTips by lazy {
        TipsPopupWindow(this) {
            //不感兴趣
            viewModel.jobLiveData.value?.id?.let {
                viewModel.uninterested(it)
            }
        }
    }

    // Shown by rightClick when an earlier chat with this company was about a different job;
    // confirming calls talkCompany.
    private val talkTips by lazy {
        TalkPopupWindow(this) {
            talkCompany()
        }
    }

    // Does nothing until a job has loaded. Positions 0 and 1 both share to WeChat and differ only
    // in the trailing false argument, 2 shares to QQ and 3 copies the share link.
    private val popupShare by lazy {
        SharePopupWindow(this) { position ->
            viewModel.jobLiveData.value?.let {
                when (position) {
                    0 -> ShareUtil.shareWX(
                        this,
                        it.share_url,
                        "[招聘信息] - ${it.jobs_name} - ${it.wage_cn} - ${it.companyname}",
                        getString(R.string.share_content)
                    )
                    1 -> ShareUtil.shareWX(
                        this,
                        it.share_url,
                        "[招聘信息] - ${it.jobs_name} - ${it.wage_cn} - ${it.companyname}",
                        getString(R.string.share_content),
                        false
                    )
                    2 -> ShareUtil.shareToQQ(
                        this,
                        it.share_url,
                        "[招聘信息] - ${it.jobs_name} - ${it.wage_cn} - ${it.companyname}",
                        getString(R.string.share_content)
                    )
                    3 -> {
                        //复制链接
                        clipData(it.share_url.toString())
                    }
                }

            }
        }
    }

    // Null when the extra is missing, in which case every id?.let action below is skipped.
    private var id: String? = null

    override fun initUI(savedInstanceState: Bundle?) {
        id = intent?.getStringExtra("EXTRA_KEY")

        ivBack.setOnClickListener {
            onBackPressed()
        }
        ivCollect.setOnClickListener {
            collect()
        }
        ivReport.setOnClickListener {
            when {
                // The token check comes first, so a logged-out user always goes to login, whatever
                // create holds.
                Constant.token.isNullOrEmpty() -> {
                    LoginActivity.startActivity(this, false)
                }
                Constant.create != "1" -> {
                    //创建职位期望
                    PostSeekActivity.startActivity(this)
                }
                else -> {
                    // Reports with the loaded job's id and the type value 1; nothing happens
                    // before the job loads.
                    viewModel.jobLiveData.value?.id?.let {
                        ReportActivity.startActivity(
                            this@PostDetailActivity,
                            it, 1
                        )
                    }
                }
            }
        }
        ivShare.setOnClickListener {
            popupShare.showPopupWindow()
        }
        frameCompany.setOnClickListener {
            // company_id is only available after jobShow has returned.
            viewModel.jobLiveData.value?.company_id?.let {
                CompanyDetailActivity.startActivity(this, it)
            }
        }
        tvLeft.setOnClickListener {
            leftClick()
        }
        tvRight.setOnClickListener {
            rightClick()
        }
        refreshLayout.setOnRefreshListener {
            id?.let {
                viewModel.jobShow(it)
            }
        }
        initRecyclerview()
    }

    override fun initData() {
        super.initData()
        id?.let {
            viewModel.jobShow(it)
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Each new JobInfo is rendered and also ends any running pull-to-refresh animation.
        viewModel.jobLiveData.observe(this) {
            fillUI(it)
            refreshLayout.finishRefresh()
        }
        // 0 means the favorite was removed. Storing the number as a string feeds fillUI's
        // has_favor != "0" test: 1 becomes "1", so the icon is selected and its tint removed.
        viewModel.collectLiveData.observe(this) {
            toast(if (it == 0) "取消收藏成功" else "收藏成功")
            // Mutates the object held by jobLiveData in place, so no second jobLiveData emission
            // occurs.
            viewModel.jobLiveData.value?.apply {
                has_favor = it.toString()
                fillUI(this)
            }
        }
        viewModel.applyLiveData.observe(this) {
            toast("投递成功")
            viewModel.jobLiveData.value?.apply {
                // Setting "1" turns the left button from apply into uninterested.
                has_apply = "1"
                fillUI(this)
            }
        }
        viewModel.interestLiveData.observe(this) {
            toast("操作成功")
            LiveDataBus.post(PostInterestedEvent())
            // 1 closes the page after the event is posted; any other value resets is_uninterested
            // to "0", which brings back the left button and the chat label on the right.
            if (it == 1) {
                //不感兴趣关闭详情
                finish()
            } else {
                viewModel.jobLiveData.value?.apply {
                    is_uninterested = "0"
                    fillUI(this)
                }
            }
        }
        personViewModel.talkLiveData.observe(this) {
            val item = viewModel.jobLiveData.value
            // This local id shadows the activity's id field.
            val id = item?.chat_job_id
            val useJobs =
                (id != "0" && id != item?.id)
            val jobs = InterviewJobs(item?.id, item?.jobs_name)
            item?.uid?.let { it1 ->
                ChatActivity.startActivity(
                    this,
                    it1,
                    if (useJobs) jobs else null
                )
            }
        }
    }

    private fun fillUI(item: JobInfo) {
        frameBottom.visibility = View.VISIBLE
        // Any value other than "0", null included, counts as favorited.
        ivCollect.isSelected = item.has_favor != "0"
        // The selected icon keeps its own colors; only the unselected one is tinted with B23.
        ivCollect.imageTintList =
            if (ivCollect.isSelected) null else ContextCompat.getColorStateList(
                context,
                R.color.B23
            )
        tvName.text = item.jobs_name //职位名
        tvNature.text = item.nature_cn //工作性质
        tvWage.text = item.wage_cn //薪酬
        tvArea.text = item.district_cn //区域
        tvExperience.text = item.experience_cn //经验
        tvEducation.text = item.education_cn //教育
        tvDesc.text = item.contents //描述
        //公司头像
        ivAvatar.loadRoundImage(item.company?.logo ?: "", 4, placeholder = R.mipmap.avatar_company)
        tvCompanyName.text = item.companyname //公司名称
        tvCompanyDesc.text =
            "${item.company?.trade_cn}·${item.company?.nature_cn}·${item.company?.scale_cn}"
        tvContactName.text = item.contact?.contact
        tvMobile.text = item.contact?.telephone
        // The phone row is hidden when the number is null or empty.
        tvMobile.visibility = if (item.contact?.telephone.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Before applying, the left button applies; after applying, it marks the job uninterested.
        tvLeft.text = getString(if (item.has_apply != "1") R.string.post_resume else R.string.uninterested)
        // An uninterested job hides the left button and turns the right one into an undo.
        tvLeft.visibility = if (item.is_uninterested == "1") View.GONE else View.VISIBLE
        tvRight.text = getString(
            if (item.is_uninterested == "1")
                R.string.uninterested_cancel
            else {
                if (item.have_chat == "1") R.string.talk_continue else R.string.talk_now
            }
        )
        // tmp 0 shows all actions and the bottom bar, overriding the VISIBLE set at the top. tmp 1
        // shows the closed notice. tmp 2 swaps the content for the empty view with a title. Any
        // other value hides both the actions and the notice.
        tvPositionClosed.visibility = if(item.tmp == 1) View.VISIBLE else View.GONE
        ivCollect.visibility = if(item.tmp == 0) View.VISIBLE else View.GONE
        ivShare.visibility = if(item.tmp == 0) View.VISIBLE else View.GONE
        ivReport.visibility = if(item.tmp == 0) View.VISIBLE else View.GONE
        frameBottom.visibility = if(item.tmp == 0) View.VISIBLE else View.GONE
        flEmpty.visibility = if(item.tmp == 2) View.VISIBLE else View.GONE
        refreshLayout.visibility = if(item.tmp == 2) View.GONE else View.VISIBLE
        titleBar.setTitleContent(if(item.tmp == 2) "职位详情" else "")
    }

    // Uses the same login and create gating as the report button, then picks apply or uninterested
    // from has_apply, each behind a confirmation popup.
    private fun leftClick() {
        when {
            Constant.token.isNullOrEmpty() -> {
                LoginActivity.startActivity(this, false)
            }
            Constant.create != "1" -> {
                //创建职位期望
                PostSeekActivity.startActivity(this)
            }
            else -> {
                viewModel.jobLiveData.value?.let {
                    if (it.has_apply != "1") {
                        //投递
                        resumeApplyTips.setContent("确认投递简历?", 0)
                            .showPopupWindow()
                    } else {
                        //不感兴趣
                        val tips: String = getString(R.string.interested_tips)
                        popupTips.setContent(tips, 0).showPopupWindow()
                    }
                }
            }
        }
    }

    // Once gated, an uninterested job is restored. Otherwise one of three chat paths is taken,
    // checked in order: existing chat, chat about another job, new chat.
    private fun rightClick() {
        when {
            Constant.token.isNullOrEmpty() -> {
                LoginActivity.startActivity(this,coverStatusBar = false)
            }
            Constant.create != "1" -> {
                //创建职位期望
                PostSeekActivity.startActivity(this)
            }
            else -> {
                viewModel.jobLiveData.value?.let {
                    if (it.is_uninterested != "1") {
                        when {
                            // have_chat "1" reopens the existing chat, as fillUI's "continue" says.
                            it.have_chat == "1" -> {
                                //进入聊天
                                viewModel.jobLiveData.value?.uid?.let { id ->
                                    ChatActivity.startActivity(this, id)
                                }
                            }
                            // The earlier chat concerned another job, so the user confirms
                            // switching it to this one, with the old job name shown beside the
                            // new.
                            it.chat_job_id != "0" && it.chat_job_id != it.id -> {
                                talkTips.setConfirm(
                                    it.jobs_name ?: "",
                                    it.chat_job_name ?: ""
                                ).showPopupWindow()
                            }
                            else -> {
                                // No chat yet: starts one with "from" set to "4".
                                immediatelyCompany()
                            }
                        }
                    } else {
                        //取消不感兴趣
                        id?.let { position ->
                            viewModel.cancelUninterested(position)
                        }
                    }
                }
            }
        }
    }

    private fun initRecyclerview() {

    }

    // A job opened while this page is on top (singleTop) is shown here in place of the old one.
    override fun onNewIntent(intent: Intent) {
        // setIntent makes later intent reads return the new extras; initData then refetches. Lazy
        // popups and other state are kept.
        super.onNewIntent(intent)
        setIntent(intent)
        id = intent.getStringExtra("EXTRA_KEY")
        initData()
    }

    /**
     * 收藏 or 取消收藏
     */
    private fun collect() {
        id?.let {
            // The current state comes from the icon selection that fillUI set, not from has_favor
            // directly.
            if (ivCollect.isSelected) {
                viewModel.cancelCollect(it)
            } else {
                viewModel.collect(it)
            }
        }
    }

    /**
     * 更新聊天
     */
    fun talkCompany() {
        // Ties the chat to this job's id; nothing is sent before the job has loaded.
        viewModel.jobLiveData.value?.let {
            val map = hashMapOf(
                "to_uid" to (it.uid ?: ""),
                "jid" to (it.id ?: "")
            )
            personViewModel.chatUpdate(map)
        }
    }

    private fun immediatelyCompany() {
        viewModel.jobLiveData.value?.let {
            // A missing uid or id is sent as an empty string rather than skipped.
            val map = hashMapOf(
                "uid" to (it.uid ?: ""),
                "from" to "4",
                "jid" to (it.id ?: "")
            )
            personViewModel.personalChat(map)
        }
    }

    companion object {

        /**
         * singleTop means a call while this page is on top is delivered to onNewIntent instead of
         * stacking a second page.
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, PostDetailActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", id)
            context.startActivity(intent)
        }
    }
}
