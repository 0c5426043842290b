/*
 * Bundles two mutable lists, empty by default, with a float mypoints value starting at zero.
 */
package com.selrevio.talent.entity.member

data class IncrementInfo(
    var tag: MutableList<Tag> = mutableListOf(),
    var choose_arr: MutableList<ChooseArr> = mutableListOf(),
    var mypoints: Float = 0.0f
)
