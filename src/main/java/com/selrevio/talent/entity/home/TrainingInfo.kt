/*
 * Serializable training record with agency, course and start and end year and month, usable as a
 * tree-list node.
 */
package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

data class TrainingInfo(
    val id: String? = null,
    val agency: String? = null,
    val course: String? = null,
    val description: String? = null,
    val startyear: String? = null,
    val startmonth: String? = null,
    val endyear: String? = null,
    val endmonth: String? = null,
    val todate: String? = null
) : BaseNode(), Serializable {

    /**
     * Always null, so a training entry has no child nodes.
     */
    override val childNode: MutableList<BaseNode>? = null
}
