/*
 * Models an area with its nested city list, shown as one option in a picker.
 */
package com.selrevio.talent.entity.home

import com.contrarywind.interfaces.IPickerViewData

data class AreaInfo(val id: String? = null,
                    val categoryname: String? = null,
                    val categoryspell: String? = null,
                    val areaList: List<CityInfo> = arrayListOf()): IPickerViewData {
    override fun getPickerViewText(): String {
        // A null categoryname shows as an empty label.
        return categoryname ?: ""
    }
}
