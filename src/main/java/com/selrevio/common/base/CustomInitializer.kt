/*
 * Startup initializer run by androidx.startup that sets up the app's SDKs and the global
 * SmartRefreshLayout defaults in one pass. MMKV is initialized here, so the storage calls in
 * BaseApplication's observers find it ready.
 */
package com.selrevio.common.base

import android.content.Context
import android.view.animation.OvershootInterpolator
import androidx.startup.Initializer
import cn.jpush.android.api.JPushInterface
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrevio.common.extension.init
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import org.litepal.LitePal

class CustomInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        initSdks(context)
    }

    /**
     * An empty list means no other initializer has to run first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = arrayListOf()

    private fun initSdks(context: Context) {
        context.init()
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false)
        MMKV.initialize(context)
        LitePal.initialize(context)
        JPushInterface.setDebugMode(false)
        JPushInterface.init(context)
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "18", UMConfigure.DEVICE_TYPE_PHONE, "");
        //下拉刷新控件全局配置
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { mContext, _ ->
            ClassicsHeader(mContext).setTextSizeTime(10f).setDrawableArrowSize(14f).setTextSizeTitle(12f)
        }
        // These creators and the initializer below are static defaults, applied to every
        // SmartRefreshLayout built after this point.
        SmartRefreshLayout.setDefaultRefreshFooterCreator { mContext, _ ->
            ClassicsFooter(mContext)
        }
        // Load more is off by default, so a screen that pages must enable it on its own layout.
        SmartRefreshLayout.setDefaultRefreshInitializer { _, layout ->
            //是否启用越界回弹
            layout.setEnableOverScrollBounce(false)
            //是否启用上拉加载更多
            layout.setEnableLoadMore(false)
            //是否启用越界拖动
            layout.setEnableOverScrollDrag(true)
            //设置回弹动画插值器
            layout.setReboundInterpolator(OvershootInterpolator())
            //设置头部高度
            layout.setHeaderHeight(60f)
        }
    }
}
