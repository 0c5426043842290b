/*
 * Wraps an optional ResumeInfo as a serializable tree-list node.
 */
package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

data class TagInfo(
    val resumeInfo: ResumeInfo? = null
) : BaseNode(), Serializable {

    /**
     * Always null, so the node has no children.
     */
    override val childNode: MutableList<BaseNode>? = null
}
