/*
 * Five tab buttons map to fragments tagged "tab" plus the tab index. createFragment builds a
 * fragment only the first time its tab is shown, and the fragment manager keeps it afterwards.
 * showTab hides every fragment except the chosen one. current holds the shown index and survives
 * recreation through onSaveInstanceState. Tab 0 and TAB_MINE depend on the role, so they are
 * removed and rebuilt on a SwitchRoles event and on each new intent. Intents from push messages
 * carry Extras, which openMessage routes to a chat or to the message tab.
 */
package com.selrevio.talent.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.selrevio.common.base.BaseActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.SwitchRoles
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.common.websocket.TYPE_CHAT
import com.selrevio.common.websocket.TYPE_IM
import com.selrevio.common.websocket.TYPE_NOTICE
import com.selrevio.common.websocket.TYPE_PMS
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.Extras
import com.selrevio.talent.ui.center.CenterFragment
import com.selrevio.talent.ui.find.FindFragment
import com.selrevio.talent.ui.home.ApproveFragment
import com.selrevio.talent.ui.home.HomeFragment
import com.selrevio.talent.ui.message.ChatActivity
import com.selrevio.talent.ui.message.MessageFragment
import com.selrevio.talent.ui.mine.MineCompanyFragment
import com.selrevio.talent.ui.mine.MineFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 主页：首页、消息、中心、发现、我的五个标签，切换时显示/隐藏各自的Fragment
 */
class MainActivity : BaseActivity(R.layout.activity_main) {

    // The list order gives the indexes that showTab and createFragment use.
    private val tabs by lazy { listOf(tvTabHome, tvTabMessage, tvTabCenter, tvTabFind, tvTabMine) }

    // Index of the tab on screen.
    private var current = 0

    override fun initUI(savedInstanceState: Bundle?) {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { showTab(index) } }
        LiveDataBus.toObserve(SwitchRoles::class.java).observe(this) { resetRoleTabs() }
        // After recreation the saved tab is shown, and restored fragments are found by tag instead
        // of being built again.
        showTab(savedInstanceState?.getInt(KEY_TAB) ?: 0)
        openMessage(intent)
        // A kept session connects the IM (the socket connects blocking, so off the main thread).
        if (Constant.token != null) Thread { JWebSocketService.getInstance().loginIM() }.start()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent pointing at the latest intent.
        setIntent(intent)
        // A new intent can follow a login or registration (see startActivity), so the
        // role-dependent tabs are rebuilt.
        resetRoleTabs()
        openMessage(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, current)
    }

    /**
     * Builds the tab's page anew (its content may depend on the role or the approval) and shows it.
     */
    fun switchFragment(index: Int) {
        supportFragmentManager.findFragmentByTag(tag(index))?.let {
            // commitNow removes the fragment at once, so showTab does not find the old one by tag.
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        showTab(index)
    }

    // The home and mine tabs depend on the role: built anew after a login or a role switch.
    private fun resetRoleTabs() {
        listOf(0, TAB_MINE).mapNotNull { supportFragmentManager.findFragmentByTag(tag(it)) }
            .forEach { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        showTab(current)
    }

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // This also hides the fragment about to be shown. The show in the same transaction runs
        // after the hide, so that fragment ends up visible.
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag(index))
        if (fragment != null) transaction.show(fragment)
        else createFragment(index)?.let { transaction.add(R.id.flContainer, it, tag(index)) }
        // commitNow makes the fragment findable by tag right away; openMessage relies on this.
        transaction.commitNow()
        current = index
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }

    private fun createFragment(index: Int): Fragment? = when (index) {
        // A company (role "1") that is not approved gets ApproveFragment instead of the home list.
        0 -> if (Constant.userType == "1" && Constant.approved != "1") ApproveFragment() else HomeFragment()
        TAB_MESSAGE -> MessageFragment.newInstance()
        TAB_CENTER -> CenterFragment()
        TAB_FIND -> FindFragment()
        TAB_MINE -> if (Constant.userType == "1") MineCompanyFragment() else MineFragment()
        else -> null
    }

    private fun tag(index: Int) = "tab$index"

    private fun openMessage(intent: Intent?) {
        // Intents without Extras leave the screen as it is.
        val data = intent?.getSerializableExtra(EXTRA_MESSAGE) as? Extras ?: return
        when (data.cmd) {
            TYPE_IM -> data.uid?.let { ChatActivity.startActivity(this, it) }
            TYPE_CHAT, TYPE_NOTICE, TYPE_PMS -> {
                showTab(TAB_MESSAGE)
                (supportFragmentManager.findFragmentByTag(tag(TAB_MESSAGE)) as? MessageFragment)?.switchTab(data.cmd != TYPE_CHAT)
            }
        }
    }

    companion object {
        private const val KEY_TAB = "tab"
        private const val EXTRA_MESSAGE = "EXTRA_KEY"

        /**
         * @param clearTop true closes the screens above an open MainActivity (after login or
         * registration); false on a cold start.
         */
        fun startActivity(context: Context, clearTop: Boolean = true) {
            val intent = Intent(context, MainActivity::class.java)
            // With SINGLE_TOP, an open MainActivity is kept and gets the intent in onNewIntent
            // instead of being created again.
            if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Starting from a non-Activity context needs NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Opened from a push notification: the message's cmd chooses the page.
         */
        fun startActivityForMessage(context: Context, data: Extras?) {
            context.startActivity(
                Intent(context, MainActivity::class.java)
                    .putExtra(EXTRA_MESSAGE, data)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }
}
