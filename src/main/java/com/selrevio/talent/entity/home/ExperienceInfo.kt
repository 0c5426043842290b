/*
 * Carries one work-experience entry as nullable String fields, with start and end stored as
 * separate year and month strings. It extends BaseNode for use in the library's node adapter and
 * is Java-serializable.
 */
package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

data class ExperienceInfo(
    val id: String? = null,
    val companyname: String? = null,
    val jobs: String? = null,
    val achievements: String? = null,
    val startyear: String? = null,
    val startmonth: String? = null,
    val endyear: String? = null,
    val endmonth: String? = null,
    val todate: String? = null
):BaseNode(), Serializable {

    /**
     * Always null, so each experience node declares no children.
     */
    override val childNode: MutableList<BaseNode>? = null
}
