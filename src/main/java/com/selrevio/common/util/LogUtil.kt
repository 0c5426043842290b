/*
 * Accepts error log calls with any arguments and discards them all.
 */
package com.selrevio.common.util

/**
 * 统一管理日志
 */
object LogUtil {
    fun e(vararg contents: Any?) {
        // 日志输出已关闭，不做任何处理
    }
}
