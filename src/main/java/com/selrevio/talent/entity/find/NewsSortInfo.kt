/*
 * Holds a news category as its id, parent id and name, all nullable.
 */
package com.selrevio.talent.entity.find

data class NewsSortInfo(
    val id: String? = null,
    val parentid: String? = null,
    val categoryname: String? = null
)
