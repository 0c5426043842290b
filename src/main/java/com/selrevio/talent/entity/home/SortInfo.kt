/*
 * Sort option whose value labels it in a picker.
 */
package com.selrevio.talent.entity.home

import com.contrarywind.interfaces.IPickerViewData

data class SortInfo(
    val id: String? = null,
    val value: String? = null,
    var isSelected: Boolean? = false
) : IPickerViewData {
    override fun getPickerViewText(): String {
        // A null value shows as an empty label.
        return value?:""
    }
}
