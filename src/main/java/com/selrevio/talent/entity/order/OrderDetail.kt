/*
 * Holds one order's detail data: tags, choices, mypoints, title, deductible flag, nested order
 * info, category text and options.
 */
package com.selrevio.talent.entity.order

import com.selrevio.talent.entity.member.ChooseArr
import com.selrevio.talent.entity.member.Tag
import com.selrevio.talent.entity.mine.OptionInfo

/**
 * Every field has a default, so an instance can be built with no arguments; the lists start empty,
 * not null.
 */
data class OrderDetail(
        var tag: List<Tag> = arrayListOf(),
        var choose_arr: List<ChooseArr> = arrayListOf(),
        var mypoints: Float = 0f,
        var title: String? = null,
        var is_deductible: Int = 0, //是否可抵扣
        var order_info: OrderInfo? = null,
        var catname: String? = null,
        var cattip: String? = null,
        val list: List<OptionInfo> = arrayListOf(),

        )
