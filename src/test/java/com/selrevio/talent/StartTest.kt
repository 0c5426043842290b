/*
 * Drives the app's start under Robolectric through Host, the way a user would: splash, then the
 * guide screen with its consent prompt, then the main screen. The first test taps tvAllow, pages
 * the guide and opens MainActivity, then launches splash again and expects MainActivity straight
 * away. The second test taps tvNotinUse and expects the guide to finish.
 */
package com.selrevio.talent

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.selrevio.common.config.Constant
import com.selrevio.host.Host
import com.selrevio.talent.ui.login.GuidePageActivity
import com.selrevio.talent.ui.login.SplashActivity
import com.selrevio.talent.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartShowsGuideAndConsentThenMainAndSecondStartGoesStraightToMain() {
        Host.launch(SplashActivity::class.java)
        // Runs 1600 ms of main-looper time so that the activity the splash starts is on top when
        // it is read.
        val guide = Host.idle(1600)
        assertTrue(guide is GuidePageActivity)
        Host.find<TextView>(R.id.tvAllow).performClick()
        Host.settle()
        assertFalse(Constant.isAllowAgreement)

        // Jumps straight to page index 2 instead of swiping, then settles so that page's views
        // exist for find.
        guide!!.findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
        Host.settle()
        Host.find<TextView>(R.id.tvExperienceNow).performClick()
        assertTrue(Host.idle() is MainActivity)
        assertTrue(guide.isFinishing)

        // launch first closes whatever is still on Host's stack, as a new task would.
        Host.launch(SplashActivity::class.java)
        assertTrue(Host.idle(1600) is MainActivity)
    }

    @Test
    fun decliningTheConsentClosesTheGuide() {
        Host.launch(SplashActivity::class.java)
        val guide = Host.idle(1600)!!
        Host.find<TextView>(R.id.tvNotinUse).performClick()
        Host.settle()
        assertTrue(guide.isFinishing)
        assertEquals(true, Constant.isAllowAgreement)
    }
}
