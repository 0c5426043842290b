/*
 * Holds one set meal's name, duration, prices, quota strings and image; implements Serializable
 * like SetMeal.
 */
package com.selrevio.talent.entity.mine

import java.io.Serializable

/**
 * The three prices default to 0.0 instead of null, and meal_type defaults to 3, so an instance
 * built without them still has these values set.
 */
data class SetMealInfo(val id: Int? = null,
                       val setmeal_name: String? = null,
                       val `long`: String? = null,
                       val expense: Double = 0.0,
                       val expense_original: Double = 0.0,
                       val jobs_meanwhile: String? = null,
                       val download_resume: String? = null,
                       val active_communication: String? = null,
                       val set_sms: String? = null,
                       val set_points: String? = null,
                       val can_buy: String? = null,
                       val setmeal_img: String? = null,
                       val meal_type: Int? = 3,
                       val refresh_jobs_free: String? = null,
                       val orignal_price: Double = 0.0) : Serializable
