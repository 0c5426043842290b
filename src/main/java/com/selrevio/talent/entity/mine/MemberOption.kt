/*
 * Pairs catname and cattip with a nullable list of OptionInfo entries.
 */
package com.selrevio.talent.entity.mine

data class MemberOption(
    val catname: String? = null,
    val cattip: String? = null,
    val list: List<OptionInfo>? = null,
)
