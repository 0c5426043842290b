package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

data class TagInfo(
    val resumeInfo: ResumeInfo? = null
) : BaseNode(), Serializable {

    /**
     * Never assigned here, so the node always reports no children.
     */
    private var childNode: MutableList<BaseNode>? = null

    override fun getChildNode(): MutableList<BaseNode>? {
        return childNode
    }
}
