/*
 * Carries one education entry as nullable String fields that are read-only after construction,
 * with start and end stored as separate year and month strings. It extends BaseNode for use in the
 * library's node adapter and is Java-serializable.
 */
package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

data class EducationInfo(
    val id: String? = null,
    val school: String? = null,
    val speciality: String? = null,
    val education_cn: String? = null,
    val startyear: String? = null,
    val startmonth: String? = null,
    val endyear: String? = null,
    val endmonth: String? = null,
    val todate: String? = null,
    val education: String? = null
):BaseNode(), Serializable {

    /**
     * Always null, so this node declares no child nodes.
     */
    override val childNode: MutableList<BaseNode>? = null
}
