/*
 * Binds membership orders to list rows, mapping the string code is_paid to a status label and
 * choosing per code what tvTime shows. Unpaid orders show an hour:minute:second countdown to
 * automatic cancellation, computed from server times and cached on the item; once it reaches zero
 * the row is shown, and the item rewritten, as cancelled. The row view's selected state marks
 * every order that is not cancelled.
 */
package com.selrevio.talent.adapter.order

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.kit.span.CustomClickSpan
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.MemberOrder
import java.text.DecimalFormat

//会员列表
class OrderAdapter : BaseQuickAdapter<MemberOrder, BaseViewHolder>(R.layout.item_member_order),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MemberOrder) {
        // Any code other than "1" to "3" reads as awaiting confirmation, including "4", whose time
        // branch below matches paid orders.
        holder.setText(R.id.tvOrderNum, item.oid)
            .setText(R.id.tvName, item.service_name)
            .setText(
                R.id.tvStatus,
                when (item.is_paid) {
                    "1" -> "待支付"
                    "2" -> "已支付"
                    "3" -> "已取消"
                    else -> "待确认"
                }
            )
            .setText(R.id.tvTime, item.addtime)
            .setText(R.id.tvPayWay, item.payment_cn)
            .setText(R.id.tvPay, context.getString(R.string.price_format, item.pay_amount))

        holder.getView<View>(R.id.order).isSelected = item.is_paid != "3"

        when (item.is_paid) {
            "1" -> {
                // A negative residue_time means not yet computed: sys_cancel_time 1000 and
                // sys_time 400 store 600, shown as 00:10:00; this adapter never decrements the
                // stored value.
                if (item.residue_time < 0) item.residue_time = item.sys_cancel_time - item.sys_time
                if (item.residue_time > 0) {
                    // Splits seconds into parts, e.g. 90061 gives day 01, hour 01, minute 01,
                    // second 01; only hour:minute:second is shown, so the hours count whole days
                    // too (25:01:01).
                    val day = format.format(item.residue_time / (24 * 3600))
                    val hour = format.format(item.residue_time / 3600)
                    val minute = format.format(item.residue_time % 3600 / 60)
                    val second = format.format(item.residue_time % 60)
                    holder.getView<TextView>(R.id.tvTime).text = SpannableStringBuilder().run {
                        // The time part is coloured R23 through a click span whose click does
                        // nothing.
                        val clickSpan = CustomClickSpan(onClick = {}, color = R.color.R23)
                        val start = length
                        append("$hour:$minute:$second")
                        setSpan(clickSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        append("后系统将会自动取消订单")
                        SpannedString(this)
                    }
                } else {
                    // At zero or less the order counts as cancelled: selection is cleared and
                    // is_paid becomes "3", so later binds take the "3" branch, though this bind's
                    // status label still reads pending.
                    holder.setText(R.id.tvTime, context.getString(R.string.order_cancelled))
                    holder.getView<View>(R.id.order).isSelected = false
                    item.is_paid = "3"
                }
            }
            "2" -> holder.setText(R.id.tvTime, item.payment_time)
            "3" -> if (item.sys_time != 0L) {
                holder.setText(R.id.tvTime, context.getString(R.string.order_cancelled))
            } else {
                holder.setText(R.id.tvTime, item.cancel_time)
            }
            "4" -> holder.setText(R.id.tvTime, item.payment_time)
            else -> {}
        }
    }

    private val format = DecimalFormat("00")
}
