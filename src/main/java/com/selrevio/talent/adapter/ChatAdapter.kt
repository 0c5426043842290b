/*
 * Shows a chat thread as a multi-type list. getItemType sends post-switch notices, the user's own
 * messages and received messages to their providers. Before binding, convert stores in each item's
 * baseIndex whether its time is shown ("1" shows it), and MessageProvider reads that flag.
 * MessageProvider then fills in text with emoticons, the send status and the peer's avatar, taken
 * from the ChatViewModel's current message info.
 */
package com.selrevio.talent.adapter

import android.text.SpannableStringBuilder
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.UpFetchModule
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selrevio.common.config.Constant
import com.selrevio.common.extension.chatTime
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.util.MoonUtil
import com.selrevio.common.websocket.MESSAGE_TYPE_EVALUATION
import com.selrevio.common.websocket.MESSAGE_TYPE_POST
import com.selrevio.talent.R
import com.selrevio.talent.entity.message.IContent
import com.selrevio.talent.vm.ChatViewModel

const val CHAT_TYPE_RECEIVE = 1
const val CHAT_TYPE_SEND = 2
const val CHAT_TYPE_POST = 5

// 与上一条消息相隔超过5分钟时显示时间（s_timest 为毫秒 * 1e6）
private const val TIME_GAP = 5L * 60 * 1000 * 1000000

/**
 * 聊天消息列表：收到的消息、自己发的消息（文字、心理测评邀请）与切换职位通知
 */
class ChatAdapter(viewModel: ChatViewModel) : BaseProviderMultiAdapter<IContent>(), UpFetchModule {

    init {
        addItemProvider(MessageProvider(CHAT_TYPE_RECEIVE, R.layout.item_chat_receive, viewModel))
        addItemProvider(MessageProvider(CHAT_TYPE_SEND, R.layout.item_chat_send, viewModel))
        addItemProvider(PostProvider())
    }

    override fun getItemType(data: List<IContent>, position: Int): Int {
        val item = data[position]
        return when {
            // The post type is checked before the sender, so a post notice is never shown as the
            // user's own bubble.
            item.m_type == MESSAGE_TYPE_POST -> CHAT_TYPE_POST
            item.from_uid == Constant.userId -> CHAT_TYPE_SEND
            else -> CHAT_TYPE_RECEIVE
        }
    }

    override fun convert(holder: BaseViewHolder, item: IContent) {
        // indexOf matches by equality, so when equal items repeat, every copy is compared with the
        // neighbor of the first copy.
        val position = data.indexOf(item)
        val previous = data.getOrNull(position - 1)
        // Uses the server time first and the local creation time if there is none; 0 when both are
        // missing.
        val time = item.s_timest ?: item.c_timest ?: 0L
        val previousTime = previous?.let { it.s_timest ?: it.c_timest } ?: 0L
        // The first item always shows its time.
        item.baseIndex = if (previous == null || time - previousTime > TIME_GAP) "1" else "0"
        // The base class hands the item to the provider registered for its type.
        super.convert(holder, item)
    }
}

private class MessageProvider(
    override val itemViewType: Int,
    override val layoutId: Int,
    private val viewModel: ChatViewModel
) : BaseItemProvider<IContent>() {

    override fun convert(helper: BaseViewHolder, item: IContent) {
        val content = SpannableStringBuilder(item.m_contents)
        MoonUtil.replaceEmoticons(context, content, 0, content.length)
        // The time shows only where ChatAdapter.convert set baseIndex to "1". The title shows only
        // for evaluation invitations.
        helper.setText(R.id.tvMessageTime, item.s_timest?.chatTime())
            .setGone(R.id.tvMessageTime, item.baseIndex != "1")
            .setText(R.id.tvTitle, item.m_title)
            .setGone(R.id.tvTitle, item.m_type != MESSAGE_TYPE_EVALUATION)
            .setText(R.id.tvContent, content)
        // getViewOrNull lets one provider serve layouts that lack a status or avatar view.
        helper.getViewOrNull<TextView>(R.id.tvStatus)?.run {
            // "-1" means failed and "0" means sending; any other value leaves the text blank.
            text = when (item.is_send) {
                "-1" -> "发送失败"
                "0" -> "发送中"
                else -> ""
            }
            // The status view is hidden only for "1".
            visibility = if (item.is_send == "1") TextView.GONE else TextView.VISIBLE
        }
        helper.getViewOrNull<ImageView>(R.id.ivAvatar)?.let { loadAvatar(it) }
    }

    // 对方头像：企业看人才照片，人才看企业logo
    private fun loadAvatar(imageView: ImageView) {
        // Read at bind time; while the value is null, the role's default image is loaded.
        val info = viewModel.messageInfoLiveData.value
        // Role "1" sees the resume photo, or to_avatar if there is none. The default image is male
        // when sex is "1" and female otherwise.
        if (Constant.userType == "1") {
            val resume = info?.resumeInfo
            val default = if (resume?.sex == "1") R.mipmap.avatar_male else R.mipmap.avatar_female
            val photo = resume?.photosrc ?: info?.to_avatar
            if (photo.isNullOrEmpty()) imageView.loadCircleImage(default)
            else imageView.loadCircleImage(photo, default)
        } else {
            // Other roles see the company logo, or to_avatar if there is none, drawn with rounded
            // corners of 6.
            val logo = info?.companyInfo?.logo ?: info?.to_avatar
            if (logo.isNullOrEmpty()) imageView.loadCircleImage(R.mipmap.avatar_company)
            else imageView.loadRoundImage(logo, 6, placeholder = R.mipmap.avatar_company)
        }
    }
}
