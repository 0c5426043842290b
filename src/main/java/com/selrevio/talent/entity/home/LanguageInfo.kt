/*
 * Holds one language entry's id, language and level values, all nullable, as a serializable
 * BaseNode for node-based adapter lists.
 */
package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

/**
 *  语言实体类
 */
data class LanguageInfo(
    val id: String? = null,
    val language: String? = null,
    val language_cn: String? = null,
    val level: String? = null,
    val level_cn: String? = null
) : BaseNode(), Serializable {
    /**
     * Null children keep each entry a leaf.
     */
    override val childNode: MutableList<BaseNode>? = null

}
