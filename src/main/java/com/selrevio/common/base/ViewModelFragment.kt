package com.selrevio.common.base

import android.os.Bundle
import android.view.View

/**
 * Observers are set once the view exists, right after initUI, like ViewModelActivity does for
 * activities.
 */
abstract class ViewModelFragment<ViewModel : BaseViewModel>(layoutResId: Int) : BaseFragment(layoutResId) {

    abstract val viewModel: ViewModel

    /**
     * Runs after super.onViewCreated so the views exist first. Binding to viewLifecycleOwner drops
     * these observers with the view, and a recreated view registers them again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserver()
    }

    /**
     * 观察ViewModel中通用的消息、刷新和网络状态
     */
    open fun initObserver() {
        viewModel.messageLiveData.observe(viewLifecycleOwner) {
            // Null or blank messages are ignored, so posting "" shows nothing.
            if (!it.isNullOrBlank())
                showMessage(it)
        }
        viewModel.refreshLiveData.observe(viewLifecycleOwner) {
            hideRefresh()
        }
        viewModel.noNetWorkLiveData.observe(viewLifecycleOwner) {
            setNetWork(it)
        }
    }

    companion object {
        // keys of the extras screens hand to each other
        const val EXTRA_KEY = "EXTRA_KEY"
        const val EXTRA_KEY_SECOND = "EXTRA_KEY_SECOND"
        const val EXTRA_KEY_THIRD = "EXTRA_KEY_THIRD"
    }
}
