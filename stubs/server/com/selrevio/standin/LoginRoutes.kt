// Part of the server stand-in: accounts, SMS codes and sessions.
package com.selrevio.standin

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

object LoginRoutes {

    /** The last SMS code sent, per phone and type ("phone/type"). */
    val codes = ConcurrentHashMap<String, String>()

    fun install() {
    }
}
