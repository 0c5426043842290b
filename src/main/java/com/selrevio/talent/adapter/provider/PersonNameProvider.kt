/*
 * Renders the resume header node under RESUME_NAME: name sized by its length, age, experience and
 * education, intended job and wage, status, optional phone and email, district and industry,
 * specialty, photo and sex icon. Sections with no data are hidden with setGone rather than left
 * blank. Unlike the other resume providers here it sets no row background, and a node that is not
 * a ResumeInfo leaves the row untouched.
 */
package com.selrevio.talent.adapter.provider

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_NAME
import com.selrevio.talent.entity.home.ResumeInfo

//姓名
class PersonNameProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = RESUME_NAME

    override val layoutId: Int
        get() = R.layout.item_person_name

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        if (item is ResumeInfo) {
            holder.getView<TextView>(R.id.tvName).apply {
                // Longer names get smaller text in steps of 20 characters: 45 characters give
                // 21sp, 80 or more give 15sp, and a null name counts as 0 and gets 27sp.
                when {
                    (item.fullname?.length ?: 0) < 20 -> textSize = 27f
                    (item.fullname?.length ?: 0) < 40 -> textSize = 24f
                    (item.fullname?.length ?: 0) < 60 -> textSize = 21f
                    (item.fullname?.length ?: 0) < 80 -> textSize = 18f
                    else -> textSize = 15f
                }
            }
            // Phone and email text is still set when empty, but the views are hidden whenever the
            // value is null or empty.
            val ivPhoto = holder.setText(R.id.tvName, item.fullname)
                .setText(R.id.tvAgeAndDegree, "${item.age}岁·${item.experience_cn}·${item.education_cn}")
                .setText(
                    R.id.tvPosition,
                    "${item.intention_jobs}·${item.wage_cn}"
                )
                .setText(R.id.tvStatus, item.current_cn)
                .setText(R.id.tvPhone, item.telephone)
                .setGone(
                    R.id.tvPhone,
                    item.telephone.isNullOrEmpty()
                )
                .setText(R.id.tvEmail, item.email)
                .setGone(
                    R.id.tvEmail,
                    item.email.isNullOrEmpty()
                )
                .setText(R.id.tvIndustry, "${item.district_cn}  ${item.trade_cn}")
                .setText(R.id.tvContent, item.specialty)
                .getView<ImageView>(R.id.ivPhoto)
            // With no photo URL the loader is not called, so the ImageView keeps whatever it
            // showed before; the gendered avatar shows while a URL loads or when it fails.
            item.photosrc?.let {
                ivPhoto.loadCircleImage(
                    it,
                    placeholder = if (item.sex == "1") R.mipmap.avatar_male else R.mipmap.avatar_female
                )
            }
            // The intention and description frames hide when their text is null or empty; sex "1"
            // picks the male icon and any other value, null included, the female one, the same
            // rule as the photo placeholder.
            holder.setGone(
                R.id.frameIntent,
                item.intention_jobs.isNullOrEmpty()
            )
                .setGone(
                    R.id.frameDesc,
                    item.specialty.isNullOrEmpty()
                )
                .getView<ImageView>(R.id.ivSex)
                .setImageResource(if (item.sex == "1") R.mipmap.sex_male else R.mipmap.sex_female)
        }
    }
}
