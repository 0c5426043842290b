// The start command (README): runs the app as a user would under Robolectric, the host here. It
// starts the server stand-in, launches the launcher activity with the real Application and
// initializer, follows each activity the app starts and saves a PNG of each screen under
// target/screens/.
package com.selrevio.host

import com.selrevio.standin.StandIn
import com.selrevio.talent.ui.login.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        StandIn.start()
        var screen: Any? = Host.launch(SplashActivity::class.java)
        var count = 0
        println("[start] " + Host.screenshot("${count++}_" + screen!!.javaClass.simpleName).path)
        repeat(10) {
            val next = Host.idle(500)
            if (next != null && next !== screen) {
                screen = next
                println("[start] " + Host.screenshot("${count++}_" + next.javaClass.simpleName).path)
            }
        }
    }
}
