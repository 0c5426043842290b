/*
 * Models a city whose areaList holds AreaInfo entries, so picker levels can nest.
 */
package com.selrevio.talent.entity.home

import com.contrarywind.interfaces.IPickerViewData

data class CityInfo(val id: String? = null,
                    val categoryname: String? = null,
                    val categoryspell: String? = null,
                    val areaList: MutableList<AreaInfo> = arrayListOf()): IPickerViewData {
    override fun getPickerViewText(): String {
        // A null categoryname shows as an empty label.
        return categoryname ?: ""
    }
}
