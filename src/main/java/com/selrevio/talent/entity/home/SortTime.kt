/*
 * Year entry for a picker, with its months held as the next tier.
 */
package com.selrevio.talent.entity.home

import com.contrarywind.interfaces.IPickerViewData

data class SortTime(
    val year: String? = null,
    val month: MutableList<String> = ArrayList(),
):IPickerViewData {
    override fun getPickerViewText(): String {
        // A null year shows as an empty label.
        return year?:""
    }
}
