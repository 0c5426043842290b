package com.selrevio.common.network.base

/**
 * 接口返回数据的模型
 */
data class Response<out T>(val data : T? = null) : BaseResult()
