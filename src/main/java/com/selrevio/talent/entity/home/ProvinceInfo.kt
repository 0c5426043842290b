/*
 * Province entry for a picker wheel, with its cities in areaList.
 */
package com.selrevio.talent.entity.home

import com.contrarywind.interfaces.IPickerViewData

data class ProvinceInfo(
    val id: String? = null,
    val categoryname: String? = null,
    val categoryspell: String? = null,
    val areaList: MutableList<CityInfo> = ArrayList()
) : IPickerViewData {
    override fun getPickerViewText(): String {
        // A null name shows as an empty label.
        return categoryname?:""
    }
}
