/*
 * Binds assessment catalogue rows with a brief clipped to three lines and a tappable suffix, a
 * title, a cover rounded at the top, and an action label chosen by user type. Paged loading is
 * supported, and taps on tv_operate reach the child click listener.
 */
package com.selrevio.talent.adapter.find

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.widget.TextViewSuffixWrapper
import com.selrevio.common.widget.image.transform.RoundedCornersTransformation
import com.selrevio.talent.R
import com.selrevio.talent.entity.find.Psychological

/**
 * @Description: PsychologicalAdapter
 */
class PsychologicalAdapter : BaseQuickAdapter<Psychological, BaseViewHolder>(R.layout.item_psychological), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Psychological) {
        val textView = holder.getView<TextView>(R.id.tv_brief)
        val wrapper = TextViewSuffixWrapper(textView)
        wrapper.textView.maxLines = 3
        wrapper.setMainContent(item.brief ?: "")
        wrapper.setSuffix("...查看更多")
        // 设置后缀颜色
        wrapper.suffix?.let {wrapper.suffixColor(3, it.length, R.color.R23) { wrapper.toggle(false) } }
        wrapper.transition?.setDuration(10000L)
        // The scene root is the text view's third ancestor, so the item layout must nest it three
        // levels under a ViewGroup, or this line fails.
        wrapper.setSceneRoot(wrapper.textView.parent.parent.parent as ViewGroup)
        wrapper.collapse(false)
        wrapper.textView.maxLines = 3
        holder
            .setText(R.id.tv_psy_name,item.title)
            .setText(R.id.tv_operate, context.getString(if (Constant.userType!="1") R.string.start_assessment else R.string.invite_talent_assessment))
            .getView<ImageView>(R.id.ivCover).loadRoundImage(item.image.toString(), 6, RoundedCornersTransformation.CornerType.TOP)
    }

    init {
        addChildClickViewIds(R.id.tv_operate)
    }
}
