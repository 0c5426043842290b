/*
 * Describes a job category whose jobList nests its sub-categories, so one tree can feed a
 * cascading picker.
 */
package com.selrevio.talent.entity.home

import com.contrarywind.interfaces.IPickerViewData

/**
 *  岗位实体类
 */
data class PostInfo(
    val id: String? = null,
    val parentid: String? = null,
    val categoryname: String? = null,
    val spell: String? = null,
    val jobList: MutableList<PostInfo> = mutableListOf()
) :IPickerViewData {
    override fun getPickerViewText(): String {
        // A null categoryname shows as empty text.
        return categoryname ?: ""
    }
}
