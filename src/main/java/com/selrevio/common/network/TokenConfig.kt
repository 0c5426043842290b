/*
 * Refreshes the auth token, blocking the calling thread while the work runs on the IO dispatcher.
 * An atomic flag lets only one refresh run at a time; any other caller waits about three seconds
 * and returns false without seeing the result. Every path that took the flag clears it again.
 */
package com.selrevio.common.network

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

import com.selrevio.common.config.Constant
import com.selrevio.common.util.LogUtil
import com.selrevio.talent.api.LoginApi

object TokenConfig {

    private val isLoad = AtomicBoolean(false)

    fun getNewToken(): Boolean = runBlocking(Dispatchers.IO){
        if(!isLoad.compareAndSet(false,true)){
            LogUtil.e("getNewToken repeat 1")
            repeat(3){
                delay(1000L)
            }
            LogUtil.e("getNewToken repeat 2")
            return@runBlocking false
        }
        LogUtil.e("getNewToken isLoad true")

        val api = ApiFactory.create(LoginApi::class.java)


        try {
            // Sends the stored refresh token, or a literal placeholder when none is set; any
            // thrown error goes to the catch and returns false.
            val refreshTokenResponse = api.getRefreshToken(Constant.refreshToken ?: "refreshToken")
            // With no user id, the response is dropped and nothing is stored.
            if(Constant.userId.isNullOrEmpty()){
                LogUtil.e("getNewToken isLoad end 2")
                isLoad.set(false)
                return@runBlocking false
            }
            // A missing refresh token in the response is stored as an empty string, and the token
            // may become null.
            Constant.refreshToken = refreshTokenResponse.data?.refresh_token?: ""
            Constant.token = refreshTokenResponse.data?.token

            LogUtil.e("getNewToken isLoad end 1")
            isLoad.set(false)
            return@runBlocking true
        }catch (e:Exception){
            LogUtil.e("getNewToken isLoad Exception 2")

            isLoad.set(false)
            return@runBlocking false
        }

    }

}
