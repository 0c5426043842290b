package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

/**
 * Tree node for the certificate list; Serializable so it can be passed whole between screens.
 */
data class CertificateInfo(val id: String? = null,
                        val name: String? = null,
                        val year: String? = null,
                        val month: String? = null) : BaseNode(), Serializable {
    /**
     * Never assigned here, so childNode is always null and this node behaves as a leaf
     * with no children.
     */
    override val childNode: MutableList<BaseNode>? = null
}
