/*
 * Holds a district's fields as mutable nullable Strings defaulting to null, so a partly filled
 * instance is valid.
 */
package com.selrevio.talent.entity.home

data class DistrictDefault(
    var district: String? = null,
    var district_cn_all: String? = null,
    var district_cn: String? = null,
    var district_spell: String? = null,
    var district_endid: String? = null,
    var district_endcn: String? = null
)
