/*
 * Holds nullable short and full description text, and is Serializable.
 */
package com.selrevio.talent.entity.home

import java.io.Serializable

data class Introduce(
    val short_desc: String? = null,
    val contents: String? = null
) : Serializable
