/*
 * Holds one page of list results with the total count; by default pages start at 1 with 10 items.
 */
package com.selrevio.common.network.base

data class PageData<T>(
        var list: MutableList<T> = ArrayList(),
        var total : Int = 0,
        var page  : Int = 1,
        var pageSize   : Int = 10
)
