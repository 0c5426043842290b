/*
 * Holds one project experience, with role, description and start and end year and month as
 * strings, as a serializable BaseNode for adapter lists.
 */
package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

/**
 * 项目经历
 */
data class ProjectInfo(
    val id: String? = null,
    val projectname: String? = null,
    val role: String? = null,
    val description: String? = null,
    val startyear: String? = null,
    val startmonth: String? = null,
    val endyear: String? = null,
    val endmonth: String? = null,
    val todate: String? = null
) : BaseNode(), Serializable {

    /**
     * A null childNode leaves the entry with nothing to expand.
     */
    override val childNode: MutableList<BaseNode>? = null
}
