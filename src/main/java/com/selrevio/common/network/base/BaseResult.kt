package com.selrevio.common.network.base

/**
 * The envelope of every answer: {status, msg, data}.
 */
open class BaseResult {
    var status: Int = 0
    var msg: String? = null

    /**
     * Only an exact 200 counts; any other status, including 0 from a missing field, is a failure.
     */
    fun isSuccess(): Boolean = status == SUCCESS

    companion object {
        const val SUCCESS = 200
        const val TOKEN_NULL = 410002
        const val IMAGE_VALID_CODE = 410003
    }
}
