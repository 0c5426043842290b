/*
 * Shows a job seeker's interview invitations as tabs titled from interview_invite_page. Each page
 * is an InterviewInviteFragment given its raw position.
 */
package com.selrevio.talent.ui.mine.interview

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
 * 面试邀请（个人）: one InterviewInviteFragment a tab; the fragment maps its position to the list type.
 */
class InterviewInviteActivity : BaseActivity(R.layout.activity_interview_invite) {

    override fun initUI(savedInstanceState: Bundle?) {
        val titles = resources.getStringArray(R.array.interview_invite_page)
        val pager = findViewById<ViewPager2>(R.id.pager)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size
            // Unlike InterviewActivity, no offset is added here: position 0 is passed as 0, and
            // the fragment does its own mapping.
            override fun createFragment(position: Int): Fragment = InterviewInviteFragment.newInstance(position)
        }
        // The mediator requires the adapter to be set already, so it is attached afterwards; each
        // tab takes the title at its own position.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), pager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, InterviewInviteActivity::class.java).singleTop())
        }
    }
}
