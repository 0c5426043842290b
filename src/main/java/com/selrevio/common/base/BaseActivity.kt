/*
 * Base screen whose onCreate makes the status bar transparent with dark icons, then calls the
 * doBeforeInitUI, initRequest, initUI and initData hooks in that order. Shared helpers end a
 * pull-to-refresh, lay a lazily inflated no-network overlay over the content root, and reduce a
 * multiple-permission result to a grant or deny callback. Both status bar methods write the decor
 * view's system UI flags, so their call order decides the final flags.
 */
package com.selrevio.common.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.talent.R

abstract class BaseActivity(val layoutRes: Int) : AppCompatActivity(layoutRes) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setStatusBarTextDark, because the color setter replaces the system UI
        // flags and would drop the light-status-bar flag if it ran second. TRANSPARENT differs
        // from the BLACK default, so the first call here always applies.
        statusBarColor = Color.TRANSPARENT
        setStatusBarTextDark(true)
        doBeforeInitUI()
        initRequest()
        initUI(savedInstanceState)
        initData()
    }

    private var statusBarTextDark = false

    /**
     * 修改状态栏文字颜色（暗色或者亮色）
     * @param dark
     */
    private fun setStatusBarTextDark(dark: Boolean) {
        // Unchanged values are skipped. The field starts false, so the first call with true
        // applies. Below API 23 the flag is recorded but the bar is left as it is.
        if (statusBarTextDark != dark) {
            statusBarTextDark = dark
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                if (statusBarTextDark) {
                    decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
        }
    }

    var statusBarColor: Int = Color.BLACK
        set(@ColorInt color) {
            if (field != color) {
                field = color
                window.apply {
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    // Overwrites every earlier flag with a layout that draws content behind the
                    // status bar, which clears any light-status-bar flag.
                    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    // Inside apply this targets Window.statusBarColor and copies the value just
                    // stored in field.
                    statusBarColor = this@BaseActivity.statusBarColor
                }
            }
        }

    /**
     * 在注入UI之前做的事情
     */
    open fun doBeforeInitUI() {}

    /**
     * 初始化需要用到的请求
     */
    protected open fun initRequest() {}

    /**
     * 初始化Title、RecyclerView、按钮点击等等UI操作
     */
    protected open fun initUI(savedInstanceState: Bundle?) {}

    /**
     * 初始化请求
     */
    protected open fun initData() {}

    /**
     * 展示Loading
     */
    protected open fun showLoading(content: String) {}

    open fun showMessage(content: String) = toast(content)

    /**
     * 隐藏Loading
     */
    protected open fun hideLoading() {}

    /**
     * 隐藏正在下拉刷新的小圆圈
     */
    protected fun hideRefresh() {
        // Tries srl_refresh first and falls back to refreshLayout. When neither is in the layout,
        // nothing happens.
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.srl_refresh) ?: findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.finishRefresh()
    }

    /**
     * 展示无网络界面
     */
    fun setNetWork(isShow: Boolean) {
        val parentView: ViewGroup = findViewById(android.R.id.content)
        if (isShow) {
            // The index checks make repeat calls harmless, since adding a view that already has a
            // parent throws.
            if (parentView.indexOfChild(noNetWork) == -1) {
                parentView.addView(noNetWork)
            }
        } else {
            if (parentView.indexOfChild(noNetWork) != -1) {
                parentView.removeView(noNetWork)
            }
        }
    }

    /**
     * Inflated once with no parent and reused for each show. Tapping ll_refresh removes the
     * overlay before the setNetWorkRefresh hook runs.
     */
    private val noNetWork by lazy {
        layoutInflater.inflate(R.layout.layout_no_network, null).apply {
            findViewById<View>(R.id.ll_refresh).setOnClickListener {
                setNetWork(false)
                setNetWorkRefresh()
            }
        }
    }

    /**
     * 无网络的时候点击刷新
     */
    open fun setNetWorkRefresh() {}

    /**
     * 创建权限请求处理单元
     */
    protected fun createPermissionLauncher(
            onGrant: () -> Unit,
            onDeny: () -> Unit
    ) = RequestLauncherWrapper(
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
                val hasDeny = map.entries.any { !it.value }
                // Any false entry counts as denial, and an empty map reaches onGrant. Register
                // before the activity starts, for example from initRequest.
                if (hasDeny) {
                    onDeny()
                } else {
                    onGrant()
                }
            }
    )

    protected open fun showLoading(@StringRes resId: Int) = showLoading(getString(resId))

    protected open fun showMessage(@StringRes resId: Int) = showMessage(getString(resId))

}
