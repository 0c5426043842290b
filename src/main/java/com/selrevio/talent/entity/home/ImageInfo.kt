/*
 * Holds one image record tied to a resume id, and can be used as a BaseNode.
 */
package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

data class ImageInfo (
    val id:String?=null,
    val resume_id:String?=null,
    val img:String?=null,
    val title:String?=null,
    val addtime:String?=null,
    val audit:String?=null
) : BaseNode(),Serializable{
    /**
     * Always null, so this node reports no children.
     */
    override val childNode :MutableList<BaseNode>?=null
}
