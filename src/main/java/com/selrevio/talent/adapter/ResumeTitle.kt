/*
 * A section-title node; its list becomes the child nodes when it is a MutableList, otherwise none.
 */
package com.selrevio.talent.adapter

import com.chad.library.adapter.base.entity.node.BaseNode

class ResumeTitle(
    val title: String? = null,
    val list: List<*>? = null,
    val type: String = "0"
    ) : BaseNode() {
    override val childNode: MutableList<BaseNode>? =
        if (list is MutableList<*>) list as MutableList<BaseNode> else null
}
