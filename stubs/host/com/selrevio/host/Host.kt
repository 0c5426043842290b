// Stand-in for the Android system's part under Robolectric: starts each activity the app asks for,
// delivers new intents to single-top and single-task activities, destroys finished ones, runs the
// main looper, keeps the device's gallery (Gallery) and saves screens as PNG files.
package com.selrevio.host

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import com.selrevio.common.config.Constant
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

object Host {

    private val stack = ArrayList<ActivityController<out Activity>>()

    val top: Activity? get() = stack.lastOrNull()?.get()

    private var booted: Application? = null

    /**
     * Ends a test, before the next test's setup (EndOfTestHook calls it): closes its activities and every window it
     * left (dialogs, popups) and runs the main looper idle, so none of them draws during that setup, whatever
     * the last calls' answers still change. The last test's screens close before the server forgets its
     * sessions, so none of their calls is answered "not logged in" in the next test, ending that test's session.
     */
    fun end() {
        close()
        WindowManagerGlobal.getInstance().closeAll(null, null, null)
        ShadowLooper.idleMainLooper()
        // and its stored token goes: an IM login its threads send late finds none, so it draws no forced
        // logout into the next test
        Constant.token = null
    }

    /** Closes every activity on the stack, top first. */
    private fun close() {
        stack.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        stack.clear()
    }

    /** As the system does when the process starts: installs the manifest's content providers. */
    fun boot() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        if (booted === app) return
        booted = app
        // a new process: nothing the last test's app asked to start is pending
        shadowOf(app).clearNextStartedActivities()
        // a new process: androidx.startup forgets the initializers it ran for the last test's app
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // the device's media store, with no pictures yet
        gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
    }

    private lateinit var gallery: Gallery

    /** Puts a picture the caller wrote in the device's gallery, where the picture picker lists it. */
    fun picture(file: File): File {
        boot()
        gallery.add(file)
        return file
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        boot()
        // a new task: what an earlier launch left running is closed, so it reacts to no event
        close()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller)
        settle()
        return controller.get()
    }

    /** Lets time pass on the main looper, then follows what the app started or finished. */
    fun idle(millis: Long = 0): Activity? {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)
        settle()
        return top
    }

    /** Runs the main looper until it is idle, follows started and finished activities, repeats. */
    fun settle() {
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            // Robolectric hands the started intents back newest first: they are started in order.
            val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
            val intents = generateSequence { app.nextStartedActivity }.toList().asReversed()
            val finished = stack.filter { it.get().isFinishing }
            if (intents.isEmpty() && finished.isEmpty()) return
            val shown = stack.lastOrNull()
            finished.forEach { done ->
                // as the system does: the result of the top activity goes to the one below
                if (done === stack.last()) stack.getOrNull(stack.lastIndex - 1)?.let { below ->
                    shadowOf(below.get()).receiveResult(done.get().intent, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent)
                }
                stack.remove(done); done.pause().stop().destroy()
            }
            // the activity brought back to the top by a finish starts again, as on a device
            if (intents.isEmpty() && stack.lastOrNull() !== shown) stack.lastOrNull()?.restart()?.resume()
            // an intent with no component is for another app (dial, share, system screens): not followed
            intents.forEach { if (it.component != null) start(it) else println("[host] not followed: $it") }
        }
    }

    private fun start(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val info = ApplicationProvider.getApplicationContext<Application>()
            .packageManager.getActivityInfo(intent.component!!, 0)
        val reuse = stack.indexOfLast { it.get().javaClass == cls }
        val clearTop = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0
        val singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
        val singleTop = intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
        // Only clear-top, single-task and single-top reuse an activity here;
        // FLAG_ACTIVITY_CLEAR_TASK and singleInstance are ignored and just stack a new instance,
        // unlike Android.
        if (reuse >= 0 && (clearTop || singleTask || (singleTop && reuse == stack.lastIndex))) {
            while (stack.lastIndex > reuse) stack.removeAt(stack.lastIndex).pause().stop().destroy()
            // FLAG_ACTIVITY_CLEAR_TOP alone on a standard activity still reuses it here, unlike
            // Android, which finishes and recreates it.
            stack[reuse].newIntent(intent).resume()
            return
        }
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** As a rotation does: the top activity is made again, its view models kept. */
    fun recreate(): Activity? {
        stack.last().recreate()
        settle()
        return top
    }

    /** Presses back on the top activity. */
    fun back(): Activity? {
        top?.onBackPressed()
        settle()
        return top
    }

    /** The view with this id in the topmost window that has one (popups and dialogs first), a shown one first. */
    fun <T : View> find(id: Int): T {
        repeat(100) {
            val roots = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.mapNotNull { wm.getRootView(it) } }
                .filter { it.isShown }.reversed()
            (roots.firstNotNullOfOrNull { search(it, id, true) } ?: roots.firstNotNullOfOrNull { search(it, id, false) })?.let {
                    @Suppress("UNCHECKED_CAST")
                    return it as T
                }
            idle(20)
        }
        error("no view ${entryName(id)} on screen")
    }

    // findViewById stops at nested root namespaces, such as a popup's decor inside its mask
    private fun search(view: View, id: Int, shown: Boolean): View? = if (shown && view.visibility != View.VISIBLE) null
    else if (view.id == id) view
    else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { search(group.getChildAt(it), id, shown) } }

    private fun entryName(id: Int) = ApplicationProvider.getApplicationContext<Application>().resources.getResourceEntryName(id)

    /** The text of the last toast shown (a custom toast view keeps it in android:id/message). */
    fun toast(): String? = ShadowToast.getLatestToast()?.let {
        it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** Draws every window (activities, dialogs, popups) into target/screens/<name>.png. */
    fun screenshot(name: String): File {
        val roots = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.mapNotNull { wm.getRootView(it) } }
            .filter { it.isShown && it.width > 0 && it.height > 0 }
        val width = roots.maxOfOrNull { it.width } ?: 1
        val height = roots.maxOfOrNull { it.height } ?: 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        roots.forEach { draw(canvas, it) }
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun draw(canvas: Canvas, root: View) {
        val at = IntArray(2)
        root.getLocationOnScreen(at)
        canvas.save()
        canvas.translate(at[0].toFloat(), at[1].toFloat())
        root.draw(canvas)
        canvas.restore()
    }

    /** Lets a test wait for work on other threads (network, IO) to reach the main looper. */
    fun waitFor(timeout: Duration = Duration.ofSeconds(10), condition: () -> Boolean) {
        val end = System.nanoTime() + timeout.toNanos()
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out; on screen: $top" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            settle()
        }
    }
}
