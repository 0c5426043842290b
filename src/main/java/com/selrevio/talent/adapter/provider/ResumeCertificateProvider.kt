/*
 * Shows a certificate's name and the year and month it was obtained, using the
 * item_resume_certificate layout for rows of view type RESUME_CERTIFICATE.
 */
package com.selrevio.talent.adapter.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_CERTIFICATE
import com.selrevio.talent.entity.home.CertificateInfo

class ResumeCertificateProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_CERTIFICATE
    override val layoutId: Int
        get() = R.layout.item_resume_certificate

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // The is-check smart-casts item to CertificateInfo for the lines below; any other node is
        // left unbound.
        if (item !is CertificateInfo) return

        // The time joins year and month with a dot, so year 2020 and month 5 read "2020.5".
        holder.setText(R.id.tvName, item.name)
            .setText(R.id.tvTime, item.year + "." + item.month)
    }

}
