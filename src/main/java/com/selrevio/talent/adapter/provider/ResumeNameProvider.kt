/*
 * Fills the resume header row of view type RESUME_NAME: name, an age, experience and education
 * line, post and wage, district and trade, a specialty text, a circular avatar and a sex icon.
 * Everything comes from one ResumeInfo node and is set in a single convert pass.
 */
package com.selrevio.talent.adapter.provider

import android.widget.ImageView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.talent.R
import com.selrevio.talent.adapter.RESUME_NAME
import com.selrevio.talent.entity.home.ResumeInfo

class ResumeNameProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = RESUME_NAME
    override val layoutId: Int
        get() = R.layout.item_resume_name

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val bean = item as? ResumeInfo ?: return
        // The setText chain returns the holder, so it ends by fetching the avatar view. The age
        // line is built as age + "岁" then middle dots, so 28 gives "28岁·…·…". District and trade
        // are separated by two spaces.
        val ivHead = holder.setText(R.id.tvName, bean.fullname)
            .setText(R.id.tvAgeAndDegree, bean.age + "岁" + "·" + bean.experience_cn + "·" + bean.education_cn)
            .setText(R.id.tvPost, bean.intention_jobs + "·" + bean.wage_cn)
            .setText(R.id.tvIndustry, bean.district_cn + "  " + bean.trade_cn)
            .setText(R.id.tvContent, bean.specialty)
            .getView<ImageView>(R.id.ivHead)
        // An image is loaded only when photo_img is non-null. The placeholder follows the sex
        // check below it: male for "1", female otherwise.
        bean.photo_img?.let {
            ivHead.loadCircleImage(
                it,
                placeholder = if (bean.sex == "1") R.mipmap.avatar_male else R.mipmap.avatar_female
            )
        }
        // Only sex equal to "1" shows the male icon; any other value, including null, shows the
        // female one.
        holder.getView<ImageView>(R.id.ivSex)
            .setImageResource(if (bean.sex == "1") R.mipmap.sex_male else R.mipmap.sex_female)
    }

}
