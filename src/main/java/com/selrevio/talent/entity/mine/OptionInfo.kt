/*
 * Read-only option record in which every field is a nullable String that defaults to null.
 */
package com.selrevio.talent.entity.mine

/**
 * Prices and points are held as text, not numbers, so they need parsing before any arithmetic.
 */
data class OptionInfo(
   val id: String ?= null,
   val name: String ?= null,
   val value: String ?= null,
   val price: String ?= null,
   val unit: String ?= null,
   val my_price: String ?= null,//用户价格
   val my_unit_price: String ?= null,//用户单价
   val vip_price: String ?= null,//VIP价格
   val vip_unit_price: String ?= null,//VIP单价
   val need_points: String ?= null//需要积分
)
