package com.selrevio.common.network

/**
 * A response whose status is not a success; code is that status.
 */
class HttpStatusException(val code: Int, val msg: String?) : Exception(msg)
