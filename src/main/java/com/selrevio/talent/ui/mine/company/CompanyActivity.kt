/*
 * Shows a company profile split into base, info, introduction, contact and photo sections, and
 * sends each section to CompanyModifyActivity for editing. initData asks CompanyViewModel for the
 * data. Each companyLiveData emission then caches it in company, fills the views through fillUI
 * and ends the pull-to-refresh. The same reload runs on pull-to-refresh and whenever a
 * CompanyModifyEvent is posted on LiveDataBus, so edits made elsewhere show up here. Tapping a
 * photo opens a viewer over all photo URLs.
 */
package com.selrevio.talent.ui.mine.company

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.CompanyModifyEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.singleTop
import com.selrevio.common.widget.imagewatcher.GlideImageWatcherLoader
import com.selrevio.common.widget.imagewatcher.ImageWatcherHelper
import com.selrevio.talent.R
import com.selrevio.talent.adapter.ResumeTitle
import com.selrevio.talent.entity.home.Company
import com.selrevio.talent.entity.home.ImageInfo
import com.selrevio.talent.vm.CompanyViewModel

class CompanyActivity : ViewModelActivity<CompanyViewModel>(R.layout.activity_company) {

    /**
     * Latest loaded profile, null until the first companyLiveData emission; an edit tap before
     * loading passes null to CompanyModifyActivity.
     */
    private var company: Company? = null

    override val viewModel: CompanyViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.tvName).setOnClickListener {
            CompanyModifyActivity.startActivity(this, COMPANY_BASE, company)
        }

        findViewById<TextView>(R.id.tvInfoN).setOnClickListener {
            CompanyModifyActivity.startActivity(this, COMPANY_INFO, company)
        }

        findViewById<TextView>(R.id.tvIntroduceTitle).setOnClickListener {
            CompanyModifyActivity.startActivity(this, COMPANY_INTRODUCE, company)
        }

        findViewById<TextView>(R.id.tvContact).setOnClickListener {
            CompanyModifyActivity.startActivity(this, COMPANY_CONTACT, company)

        }

        findViewById<TextView>(R.id.tvStyle).setOnClickListener {
            CompanyModifyActivity.startActivity(this, COMPANY_STYLE, company)
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            initData()
        }

        initRecyclerview()

    }

    private fun initRecyclerview() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The URL list is rebuilt from the adapter on every tap, so it matches the photos set
            // by the latest fillUI.
            mAdapter.setOnItemClickListener { _, view, position ->
                val list = mAdapter.data.map { Uri.parse(it.img) }
                // Created on the first tap and kept in imageHelper, so later taps reuse the same
                // viewer.
                if (imageHelper == null) {
                    imageHelper = ImageWatcherHelper.with(
                        this@CompanyActivity,
                        GlideImageWatcherLoader()
                    )
                }
                // Only the tapped position is mapped to its view: tapping position 2 of 5 photos
                // gives a SparseArray holding just key 2, while all 5 URIs go in as the image
                // list.
                imageHelper?.show(
                    view as ImageView,
                    SparseArray<ImageView>(list.size).apply { put(position, view) },
                    list
                )
            }
            adapter = mAdapter
        }
    }

    private fun fillUI(item: Company) {
        item.base?.let {
            findViewById<TextView>(R.id.tvName).text = it.companyname
            // Null or empty logos skip loading, leaving whatever avatar is already shown.
            it.logo?.takeIf { url -> url.isNotEmpty() }?.also { url ->
                findViewById<ImageView>(R.id.ivAvatar).loadCircleImage(url)
            }
            findViewById<TextView>(R.id.tvShortName).text = "简称：${it.short_name}"
            findViewById<TextView>(R.id.tvNature).text =
                "${it.nature_cn} · ${it.trade_cn} · ${it.scale_cn}"
        }
        item.company?.let {
            findViewById<TextView>(R.id.tvDistrict).text = it.district_cn
            findViewById<TextView>(R.id.tvRegistered).text = it.registered
            findViewById<TextView>(R.id.tvUnit).text = it.currency
            findViewById<TextView>(R.id.tvWebsite).text = it.website
        }

        item.introduce?.let {
            findViewById<TextView>(R.id.tvShortIntroduce).text = it.short_desc
            findViewById<TextView>(R.id.tvIntroduce).text = it.contents
        }

        item.contact?.let {
            findViewById<TextView>(R.id.tvContactPerson).text = it.contact
            findViewById<TextView>(R.id.tvMobile).text = it.mobile
            findViewById<TextView>(R.id.tvEmail).text = it.email
            // A null address becomes an empty string, so with province_city_cn "A" and address
            // null the view shows "A".
            findViewById<TextView>(R.id.tvAddress).text ="${it.province_city_cn}${it.address?:""}"
        }

        // Replaces the whole photo list on each load rather than appending, so a reload does not
        // duplicate photos.
        mAdapter.setNewInstance(item.photo?.toMutableList())
    }

    override fun initData() {
        viewModel.companyInfo()
    }

    override fun initObserver() {
        super.initObserver()
        // Reloading on this event keeps the page in step after an edit screen saves changes.
        LiveDataBus.toObserve(CompanyModifyEvent::class.java).observe(this) {
            initData()
        }
        // Caching the profile before fillUI means edit taps made afterwards carry the newest data.
        viewModel.companyLiveData.observe(this) {
            company = it
            fillUI(it)
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }

    internal var imageHelper: ImageWatcherHelper? = null

    /**
     * Initialised when the activity instance is constructed, so it already exists when
     * initRecyclerview attaches it from initUI, even though it is declared further down.
     */
    private val mAdapter =
        object :
            BaseQuickAdapter<ImageInfo, BaseViewHolder>(R.layout.item_resume_tag_image) {
            override fun convert(holder: BaseViewHolder, item: ImageInfo) {
                val view = holder.getView<ImageView>(R.id.ivPhoto)
                // Photos without an img URL are not loaded, so the view keeps whatever image it
                // last showed.
                item.img?.let { view.loadRoundImage(it, 4) }
            }
        }

    // Maps a section title to the edit type passed to CompanyModifyActivity
    private fun editTypeOf(item: ResumeTitle): Int {
        when (item.title) {
            "基本资料" -> return COMPANY_BASE
            "企业信息" -> return COMPANY_INFO
            "企业介绍" -> return COMPANY_INTRODUCE
            "联系方式" -> return COMPANY_CONTACT
            "企业风采" -> return COMPANY_STYLE
        }
        // Any title outside the five listed, including one that differs only in spacing, returns
        // 0.
        return 0
    }

    companion object {
        fun startActivity(context: Context) {
            context.apply {
                startActivity(Intent(this, CompanyActivity::class.java).singleTop())
            }
        }
    }

}
