/*
 * Builds the discovery screen from view-model feeds: a banner of ads, a two-column news grid and,
 * when Constant.userType is not "1", a list of starred employers. initUI wires up clicks and
 * pull-to-refresh, and a refresh simply reruns initData to request every feed again. initObserver
 * pushes each LiveData result into its view and ends the refresh animation.
 */
package com.selrevio.talent.ui.find

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fungo.banner.BannerView
import com.fungo.banner.holder.BannerHolderCreator
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.base.ViewModelFragment
import com.selrevio.common.config.Constant
import com.selrevio.talent.R
import com.selrevio.talent.adapter.NewsAdapter
import com.selrevio.talent.adapter.holder.BannerHolder
import com.selrevio.talent.entity.find.AdInfo
import com.selrevio.talent.ui.home.company.CompanyDetailActivity
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.ui.tests.PsychologicalListActivity
import com.selrevio.talent.vm.FindViewModel

/**
 * 发现模块
 */
class FindFragment : ViewModelFragment<FindViewModel>(R.layout.fragment_find) {
    override val viewModel by viewModels<FindViewModel>()
    /**
     * Looked up through view? and used only via ?., so a layout without a banner just skips the
     * banner updates.
     */
    private var bannerView: BannerView<AdInfo>? = null

    private val mAdapter = NewsAdapter()

    /**
     * Created lazily, on the first access from initRecyclerView or the starred-employer observer.
     */
    private val companyAdapter by lazy { CompanyAdapter(R.layout.item_find_company) }

    override fun initUI(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                initData()
            }
        bannerView = view?.findViewById(R.id.banner)

        requireView().findViewById<TextView>(R.id.tvMore).setOnClickListener {
            FindMoreActivity.startActivity(requireContext())
        }
        requireView().findViewById<ImageView>(R.id.ivPsychological).setOnClickListener {
            PsychologicalListActivity.startActivity(requireContext())
        }
        // Users of type "1" get a different psychological-tests picture from every other user
        // type.
        if (Constant.userType != "1") {
            requireView().findViewById<ImageView>(R.id.ivPsychological)
                .setImageResource(R.mipmap.talent_psychological_tests)
        } else {
            requireView().findViewById<ImageView>(R.id.ivPsychological)
                .setImageResource(R.mipmap.company_psychological_tests)
        }

        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Only users whose type is not "1" see the employer section; initData applies the same
        // check before requesting the starred-employer list.
        if (Constant.userType != "1") {
            requireView().findViewById<LinearLayout>(R.id.frameCompany).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvCompany).apply {
                // Items whose company_id is null ignore the click.
                companyAdapter.setOnItemClickListener { _, _, position ->
                    companyAdapter.data[position].company_id?.let {
                        CompanyDetailActivity.startActivity(requireContext(), it)

                    }
                }
                adapter = companyAdapter
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Two news items per row.
            layoutManager = GridLayoutManager(context, 2)
            // Items without a url ignore the click; otherwise the url and type_name open in
            // WebViewActivity.
            mAdapter.setOnItemClickListener { _, _, position ->
                mAdapter.data[position].url?.let {
                    WebViewActivity.load(
                        requireContext(),
                        it, mAdapter.data[position].type_name
                    )
                }
            }
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.adList("app_discover_top")
        if (Constant.userType != "1") {
            viewModel.adQsList("QS_star_employer")//星标雇主
        }
        getNewsList()
    }

    /**
     * 加载资讯列表
     */
    private fun getNewsList() {
        viewModel.getNewsList()
    }

    override fun initObserver() {
        super.initObserver()
        // An empty ad list hides the banner rather than leaving an empty carousel; the refresh is
        // finished here and again in the news observer, so either reply stops the spinner.
        viewModel.adLiveData.observe(this) { it ->
            if (it.size > 0) {
                bannerView?.isVisible = true
                bannerView?.setPages(it, object : BannerHolderCreator<AdInfo, BannerHolder> {
                    override fun onCreateBannerHolder(): BannerHolder {
                        return BannerHolder()
                    }
                })
            } else {
                bannerView?.isVisible = false
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        viewModel.adQsLiveData.observe(this) {
            // This can hide the section again after initRecyclerView made it visible, when no
            // starred employers come back.
            requireView().findViewById<LinearLayout>(R.id.frameCompany).visibility =
                if (it.size > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            companyAdapter.setNewInstance(it)
        }
        viewModel.listLiveData.observe(this) {
            // setNewInstance replaces the adapter's whole data list, so repeated refreshes don't
            // stack old items.
            mAdapter.setNewInstance(it.list)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }
}
