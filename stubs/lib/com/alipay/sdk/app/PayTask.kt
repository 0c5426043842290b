// Stand-in for Alipay's PayTask (billing can't be had here): payV2 answers "6001" (user cancelled),
// never paid. Only a test may set the next answer through PayTask.nextResult.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity?) {

    /**
     * Answers at once with no payment screen, unlike Alipay, which blocks while the user pays.
     */
    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> {
        lastOrderInfo = orderInfo
        return (takeNextResult() ?: mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户取消"))
            .also { if (it["resultStatus"] == "9000" && orderInfo != null) paid.add(orderInfo) }
    }

    companion object {
        /** Answer of the next payV2 call only; null gives the cancelled answer. */
        @Volatile
        var nextResult: Map<String, String>? = null

        /** Order strings answered paid, as Alipay tells the merchant's server. */
        val paid: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

        @Volatile
        var lastOrderInfo: String? = null
            private set

        @Synchronized
        private fun takeNextResult(): Map<String, String>? = nextResult.also { nextResult = null }
    }
}
