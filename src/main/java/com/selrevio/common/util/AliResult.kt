/*
 * Wraps the key/value map of an Alipay payment result and exposes its result and memo fields;
 * missing keys read as empty strings.
 */
package com.selrevio.common.util

/**
 * 支付宝支付结果
 */
class AliResult(private val map : Map<String, String>) {

    /**
     * success holds only when resultStatus equals this code exactly. Any other status, including a
     * missing one, counts as not successful.
     */
    private val successCode = "9000"

    private val resultStatus: String
        get() = map["resultStatus"] ?: ""
    val result: String
        get() = map["result"] ?: ""
    val memo: String
        get() = map["memo"] ?: ""

    override fun toString(): String {
        return "Result{" +
                "resultStatus : " + resultStatus +
                "," +
                "result : " + result +
                "," +
                "memo : " + memo +
                "}"
    }

    /**
     * 交易是否成功
     */
    val success: Boolean
        get() = resultStatus == successCode
}
