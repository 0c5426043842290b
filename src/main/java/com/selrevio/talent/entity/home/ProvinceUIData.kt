/*
 * Holds provinces plus city and area lists, each nested one level deeper.
 */
package com.selrevio.talent.entity.home

data class ProvinceUIData(
    val provinceUIList: MutableList<ProvinceInfo>,
    val cityUIList: List<List<CityInfo>>,
    val areaUIList: List<List<List<AreaInfo>>>
)
