/*
 * Renders a certificate node of a resume list under the RESUME_CERTIFICATE view type, showing its
 * name and a year.month date such as 2020.3 for year 2020 and month 3.
 */
package com.selrevio.talent.adapter.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_CERTIFICATE
import com.selrevio.talent.entity.home.CertificateInfo

//证书
class PersonCertificateProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = RESUME_CERTIFICATE

    override val layoutId: Int
        get() = R.layout.item_resume_certificate

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // The white background is set before the type check, so it applies even when the node is
        // not a CertificateInfo and the rest is skipped.
        holder.itemView.setBackgroundResource(R.color.white)
        if (item !is CertificateInfo) return
        holder.setText(R.id.tvName, item.name)
            .setText(R.id.tvTime, "${item.year}.${item.month}")
            .getView<TextView>(R.id.tvTime)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }
}
