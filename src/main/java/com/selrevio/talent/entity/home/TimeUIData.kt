/*
 * Holds two picker tiers: years, then nested lists of month strings.
 */
package com.selrevio.talent.entity.home

data class TimeUIData(
    val firstUIList: MutableList<SortTime>,
    val secondUIList: List<List<String>>
)
