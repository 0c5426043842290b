/*
 * Shows one company's details, photos and a paged list of its jobs, all keyed by the id string the
 * launching intent carries under EXTRA_KEY. initData asks the view model for the details and the
 * first job page. The observers in initObserver then fill the header and photos, replace or append
 * job pages, and set the follow icon. The follow button reads that icon's selected state to decide
 * between following and unfollowing, and the reply sets the state again. A bottom sheet is toggled
 * by taps on the top area and shown or hidden as the scroll view moves.
 */
package com.selrevio.talent.ui.home.company

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.clipData
import com.selrevio.common.extension.getPx
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.quickLoadMore
import com.selrevio.common.extension.singleTop
import com.selrevio.common.util.ShareUtil
import com.selrevio.talent.R
import com.selrevio.talent.adapter.JobAdapter
import com.selrevio.talent.adapter.interview.MienImgAdapter
import com.selrevio.talent.entity.home.CompanyInfo
import com.selrevio.talent.popup.SharePopupWindow
import com.selrevio.talent.vm.CompanyViewModel

/**
 * @Description 单位信息
 */
class CompanyDetailActivity :
    ViewModelActivity<CompanyViewModel>(R.layout.activity_company_detail) {

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mTouchSlop: Int = 0
    private val imgAdapter = MienImgAdapter()
    private val jobAdapter = JobAdapter()
    override val viewModel by viewModels<CompanyViewModel>()

    override fun initUI(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        initRecyclerview()
        initScrollView()
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            popupShare.showPopupWindow()
        }
        findViewById<ImageView>(R.id.ivCollect).setOnClickListener {
            // The selected state stands for "already followed". It is set by fillUI from has_focus
            // and by the cancelLiveData observer. A missing id is sent as an empty string rather
            // than skipped.
            if (it.isSelected) {
                viewModel.cancelFavoriteCompany(intent.getStringExtra(EXTRA_KEY) ?: "")
            } else {
                viewModel.companyFocus(intent.getStringExtra(EXTRA_KEY) ?: "")
            }
        }
    }

    private fun initScrollView() {
        // 上半部分 点击收起
        findViewById<ConstraintLayout>(R.id.frameTop).setOnClickListener {
            changeBottom()
        }
        //获取滑动处理器
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.frameBottom))
        mTouchSlop = ViewConfiguration.get(this).scaledTouchSlop
        // The bottom frame stays visible only when the scroll sits exactly at the top or exactly
        // at the end. Any other scroll movement hides it. For example, with content 2000 tall in
        // an 800 tall viewport, it shows again only at scrollY 0 or 1200.
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(View.OnScrollChangeListener { v,
                                                                                    scrollX,
                                                                                    scrollY,
                                                                                    oldScrollX,
                                                                                    oldScrollY ->
            //获取子view
            val childAt = findViewById<NestedScrollView>(R.id.scrollView).getChildAt(0)
            val measuredHeight = childAt.measuredHeight
            if (scrollY == (measuredHeight - v.measuredHeight)) {
                findViewById<FrameLayout>(R.id.frameBottom).visibility = View.VISIBLE
            } else if (scrollY == 0) {
                findViewById<FrameLayout>(R.id.frameBottom).visibility = View.VISIBLE
            } else if (scrollY > oldScrollY) {
                findViewById<FrameLayout>(R.id.frameBottom).visibility = View.GONE
            } else if (scrollY < oldScrollY) {
                findViewById<FrameLayout>(R.id.frameBottom).visibility = View.GONE
            }
        })
    }

    /**
     * Expanded or hidden sheets collapse. Every other state, such as collapsed, dragging or
     * settling, expands. Before initScrollView sets the behavior, this does nothing.
     */
    private fun changeBottom() {
        bottomSheetBehavior?.let {
            when (it.state) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    it.state = BottomSheetBehavior.STATE_COLLAPSED
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    it.state = BottomSheetBehavior.STATE_COLLAPSED
                }
                else -> {
                    it.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    private fun initRecyclerview() {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = imgAdapter
        // 职位列表
        val rvJob = findViewById<RecyclerView>(R.id.rvJob)
        // The position indexes the adapter's own data list. Items without an id do not open a
        // detail page.
        jobAdapter.setOnItemClickListener { _, _, position ->
            jobAdapter.data[position].id?.let {
                PostDetailActivity.startActivity(
                    this@CompanyDetailActivity,
                    it
                )
            }
        }
        // Later pages are requested with false, while initData sends true for the first request.
        // Nothing is loaded if the intent has no id.
        jobAdapter.loadMoreModule.setOnLoadMoreListener {
            intent.getStringExtra(EXTRA_KEY)?.let {
                viewModel.companyJobs(
                    false, it
                )
            }
        }
        rvJob.adapter = jobAdapter

        // Makes the job list at least a screen tall minus getPx(65). If getPx(65) gave 195 on a
        // 1920 pixel display, the minimum would be 1725.
        findViewById<RecyclerView>(R.id.rvJob).minimumHeight =
            windowManager.defaultDisplay.height - getPx(65)
    }

    override fun initData() {
        intent.getStringExtra(EXTRA_KEY)?.let {
            viewModel.companyDetail(it)
            viewModel.companyJobs(true, it)
        }
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.companyDetailLiveData.observe(this) {
            fillUI(it)
        }
        viewModel.companyJobsLiveData.observe(this) {
            // The total comes from each page result, so it is refreshed on every load.
            findViewById<TextView>(R.id.tvNumber).text = "${it.total}"
            // Page 1 clears the old rows so a fresh load replaces the list, and later pages
            // append. quickLoadMore then receives the whole result to update the load-more state.
            if (it.page == 1) {
                jobAdapter.data.clear()
            }
            jobAdapter.data.addAll(it.list)
            jobAdapter.quickLoadMore(it)
        }
        viewModel.cancelLiveData.observe(this) {
            // Only "1" counts as now followed. Any other value is treated as a successful
            // unfollow.
            if (it == "1") {
                findViewById<ImageView>(R.id.ivCollect).isSelected = true
                showMessage("关注成功")
            } else {
                findViewById<ImageView>(R.id.ivCollect).isSelected = false
                showMessage("取消关注成功")
            }
        }
    }

    private fun fillUI(item: CompanyInfo) {
        findViewById<TextView>(R.id.tvName).text = item.companyname
        findViewById<TextView>(R.id.tvIntroduce).text = item.contents
        findViewById<TextView>(R.id.tvDeal).text = "${item.reply_ratio}%"
        findViewById<TextView>(R.id.tvDealTime).text = item.reply_time
        findViewById<TextView>(R.id.tvTrade).text =
            item.trade_cn + "·" + item.nature_cn + "·" + item.scale_cn
        findViewById<TextView>(R.id.tvAddress).text = item.address
        // Only a has_focus of exactly 1 marks the company as followed.
        findViewById<ImageView>(R.id.ivCollect).isSelected = item.has_focus == 1
        imgAdapter.setNewInstance(item.img.toMutableList())
        // Without a logo, the avatar view keeps whatever it already shows.
        item.logo?.let {
            findViewById<ImageView>(R.id.ivAvatar).loadRoundImage(
                it,
                radius = 4,
                placeholder = R.mipmap.avatar_company
            )
        }
    }

    /**
     * Built lazily on the first share tap. Each choice reads the last loaded details, so nothing
     * happens before they arrive. Types 0 and 1 both go to WeChat, and 1 passes an extra false.
     * Type 2 goes to QQ, 3 copies the share URL, and other values are ignored.
     */
    private val popupShare: SharePopupWindow by lazy {
        SharePopupWindow(this
        ) { type ->
            viewModel.companyDetailLiveData.value?.let {
                when (type) {
                    0 -> {
                        ShareUtil.shareWX(
                            this,
                            it.share_url,
                            "${it.companyname}正在招聘中，待遇福利丰厚",
                            getString(R.string.share_content)
                        )
                    }
                    1 -> {
                        ShareUtil.shareWX(
                            this,
                            it.share_url,
                            "${it.companyname}正在招聘中，待遇福利丰厚",
                            getString(R.string.share_content),
                            false
                        )
                    }
                    2 -> {
                        ShareUtil.shareToQQ(
                            this,
                            it.share_url,
                            "${it.companyname}正在招聘中，待遇福利丰厚",
                            getString(R.string.share_content)
                        )
                    }
                    3 -> {
                        clipData("${it.share_url}")
                    }
                }
            }
        }
    }

    companion object {
        fun startActivity(context: Context, id: String) {
            // The id is stored under EXTRA_KEY, the key every read in this activity uses, and
            // singleTop is applied to the intent before starting.
            context.startActivity(Intent(context, CompanyDetailActivity::class.java).singleTop().apply {
                putExtra(EXTRA_KEY, id)
            })
        }
    }
}
