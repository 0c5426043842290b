/*
 * Activity bound to a BaseViewModel that, through doBeforeInitUI, observes the view model's
 * message, refresh and network LiveData before initRequest, initUI and initData run.
 */
package com.selrevio.common.base

abstract class ViewModelActivity<ViewModel : BaseViewModel>(
        layoutResId: Int = 0
) : BaseActivity(layoutResId) {

    /**
     * ViewModel 此处一定要用by lazy 用的时候去初始化
     */
    abstract val viewModel: ViewModel

    override fun doBeforeInitUI() {
        initObserver()
    }

    /**
     * 观察ViewModel中通用的消息、刷新和网络状态
     */
    open fun initObserver() {
        viewModel.messageLiveData.observe(this) {
            // Null or blank messages are dropped, so posting an empty string shows no toast.
            if (!it.isNullOrBlank())
                showMessage(it)
        }
        viewModel.refreshLiveData.observe(this) {
            hideRefresh()
        }
        viewModel.noNetWorkLiveData.observe(this) {
            setNetWork(it)
        }
        viewModel.refreshNetWorkLiveData.observe(this) {
            initData()
        }
    }

    override fun setNetWorkRefresh() {
        // Posting an empty string reaches the refreshNetWorkLiveData observer above, which runs
        // initData again.
        viewModel.refreshNetWorkLiveData.postValue("")
    }

    companion object {
        // keys of the extras screens hand to each other
        const val EXTRA_KEY = "EXTRA_KEY"
        const val EXTRA_KEY_SECOND = "EXTRA_KEY_SECOND"
        const val EXTRA_KEY_THIRD = "EXTRA_KEY_THIRD"
    }
}
