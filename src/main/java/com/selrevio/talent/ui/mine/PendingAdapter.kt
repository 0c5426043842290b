package com.selrevio.talent.ui.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.PendingTalent
import android.widget.ImageView

class PendingAdapter(layoutResId: Int) :
    BaseQuickAdapter<PendingTalent, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PendingTalent) {
        holder.setText(R.id.tvTalentName, item.fullname)
            .setText(R.id.tvTalentPosition, item.current_cn)
            .setGone(R.id.tvTag1, item.experience_cn.isNullOrEmpty())
            .setGone(R.id.tvTag2, item.education_cn.isNullOrEmpty())
            .setGone(R.id.tvTag3, item.district_cn.isNullOrEmpty())
            .setText(R.id.tvTag1, item.experience_cn)
            .setText(R.id.tvTag2, item.education_cn)
            .setText(R.id.tvTag3, item.district_cn)
            .setText(R.id.tvExpect, item.intention_jobs + " · " + item.wage_cn)
            .setText(R.id.tvApplyTime, "投递时间：" + item.apply_addtime)
            .getView<ImageView>(R.id.ivAvatar)
            .let { view ->
                // The default image is male only when sex is exactly "1"; any other value,
                // including null, uses the female avatar. Without a photo_img the default image
                // replaces whatever a recycled row showed before.
                view.loadCircleImage(item.photo_img ?: "", placeholder = if (item.sex != "1") R.mipmap.avatar_female else R.mipmap.avatar_male)
            }
    }
}
