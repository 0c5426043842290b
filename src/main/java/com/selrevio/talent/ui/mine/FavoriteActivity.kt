/*
 * Shows the user's favourites as swipeable tabs titled from favorite_page. Position 0 builds a
 * FavoriteFragment, and every other position builds a FavoriteCompanyFragment.
 */
package com.selrevio.talent.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.selrevio.common.base.BaseActivity
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R

/**
 * 我的收藏: saved jobs and followed companies, one tab each; each fragment has its own view model.
 */
class FavoriteActivity : BaseActivity(R.layout.activity_favorite) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, FavoriteActivity::class.java).singleTop())
        }
    }

    override fun initUI(savedInstanceState: Bundle?) {
        // The array's length sets the page count, so a third title would add a third page that is
        // also a FavoriteCompanyFragment.
        val titles = resources.getStringArray(R.array.favorite_page)
        findViewById<ViewPager2>(R.id.pager).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size
            override fun createFragment(position: Int): Fragment =
                if (position == 0) FavoriteFragment.newInstance() else FavoriteCompanyFragment.newInstance()
        }
        // attach() links the tab strip to the pager and makes one tab per page, titled by its
        // position. It needs the adapter set first, which is why it comes after it.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), findViewById(R.id.pager)) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }
}
