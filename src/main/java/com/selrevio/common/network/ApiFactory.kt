/*
 * Creates an implementation of any BaseApi interface from the shared Retrofit instance.
 */
package com.selrevio.common.network

import com.selrevio.common.network.base.BaseApi

object ApiFactory {

    fun <T:BaseApi>create(clazz: Class<T>): T{
        return HttpClient.retrofit.create(clazz)
    }

}
