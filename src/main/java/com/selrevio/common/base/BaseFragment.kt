/*
 * Fragment counterpart of BaseActivity: initRequest runs in onCreate, initUI runs once the view
 * exists, and initData runs only on the first onResume of each instance. The loading, message,
 * refresh and permission helpers mirror the activity's, while the no-network overlay is delegated
 * to the host activity, which must be a BaseActivity.
 */
package com.selrevio.common.base

import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.extension.toast
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.talent.R

abstract class BaseFragment(val layoutRes: Int) : Fragment(layoutRes) {

    /**
     * Held in the instance, not in saved state, and never reset when the view is destroyed.
     * Returning from the back stack therefore does not reload, while a recreated fragment loads
     * again.
     */
    private var hasLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRequest()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initUI(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (!hasLoaded) {
            initData()
            hasLoaded = true
        }
    }

    /**
     * 初始化需要用到的请求
     */
    protected open fun initRequest() {}

    /**
     * 初始化Title、RecyclerView、按钮点击等等UI操作
     */
    protected open fun initUI(savedInstanceState: Bundle?) {}

    /**
     * 初始化请求 onResume()调用 只请求一次数据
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
        // view is null before onCreateView and after onDestroyView, and then the call does
        // nothing.
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.srl_refresh) ?: view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.finishRefresh()
    }

    /**
     * 展示无网络界面
     */
    protected fun setNetWork(isShow: Boolean) {
        (requireActivity() as BaseActivity).setNetWork(isShow)
    }

    /**
     * 创建权限请求处理单元
     */
    protected fun createPermissionLauncher(
            onGrant: () -> Unit,
            onDeny: () -> Unit
    ) = RequestLauncherWrapper(
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
                val hasDeny = map.entries.any { !it.value }
                // A single false entry counts as denial, and an empty map reaches onGrant.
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
