/*
 * Holds a set meal's id, name, start and end times and two image strings; every field is nullable
 * and defaults to null.
 */
package com.selrevio.talent.entity.mine

import java.io.Serializable

data class SetMeal(val setmeal_id: Int? = null,
                   val setmeal_name: String? = null,
                   val starttime: String? = null,
                   val endtime: String? = null,
                   val setmeal_img: String? = null,
                   val setmeal_user_img: String? = null) : Serializable
