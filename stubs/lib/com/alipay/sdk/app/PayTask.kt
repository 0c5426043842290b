// Stand-in for Alipay's PayTask (billing can't be had here): payV2 answers "6001" (user cancelled),
// never paid. Only a test may set the next answer through PayTask.nextResult.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity?) {

    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> {
        lastOrderInfo = orderInfo
        return takeNextResult() ?: mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户取消")
    }

    companion object {
        /** Answer of the next payV2 call only; null gives the cancelled answer. */
        @Volatile
        var nextResult: Map<String, String>? = null

        @Volatile
        var lastOrderInfo: String? = null
            private set

        @Synchronized
        private fun takeNextResult(): Map<String, String>? = nextResult.also { nextResult = null }
    }
}
