/*
 * Runs a one-to-one chat with the user whose uid arrives in the "EXTRA_KEY" extra. initObserver
 * reads that uid, marks the chat read, registers a listener in ChatViewModel and wires the
 * LiveData observers, and initData asks for chat info and common phrases. Loaded pages arrive in
 * messageListLiveData: page 1 replaces the list and later pages go on top. Batches placed in
 * modifyListLiveData are merged into the list in place or added at the end. Text, auto replies,
 * position-change notices and interest changes all go out through the JWebSocketService singleton,
 * and the popups act on the current messageInfoLiveData value.
 */
package com.selrevio.talent.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.config.Constant
import com.selrevio.common.config.ConstantType
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PostInterestedEvent
import com.selrevio.common.extension.diff
import com.selrevio.common.extension.getCTime
import com.selrevio.common.extension.getPx
import com.selrevio.common.extension.loadCircleImage
import com.selrevio.common.extension.loadRoundImage
import com.selrevio.common.extension.quickFetchMore
import com.selrevio.common.extension.single
import com.selrevio.common.extension.toast
import com.selrevio.common.util.LitePalUtil
import com.selrevio.common.util.MoonUtil
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.common.websocket.MESSAGE_TYPE_EVALUATION
import com.selrevio.common.websocket.MESSAGE_TYPE_INTEREST
import com.selrevio.common.websocket.MESSAGE_TYPE_POST
import com.selrevio.common.websocket.MESSAGE_TYPE_TEXT
import com.selrevio.common.widget.emoji.IEmoticonSelectedListener
import com.selrevio.talent.R
import com.selrevio.talent.adapter.ChatAdapter
import com.selrevio.talent.entity.message.ContentInfo
import com.selrevio.talent.entity.message.IContent
import com.selrevio.talent.entity.message.IMessageInfo
import com.selrevio.talent.entity.mine.InterviewJobs
import com.selrevio.talent.popup.ChatCopyPopupWindow
import com.selrevio.talent.popup.ChatPopupWindow
import com.selrevio.talent.popup.ChatStatusPopupWindow
import com.selrevio.talent.popup.ChatTipsPopupWindow
import com.selrevio.talent.ui.home.company.PostDetailActivity
import com.selrevio.talent.ui.home.person.PersonDetailActivity
import com.selrevio.talent.ui.main.WebViewActivity
import com.selrevio.talent.ui.mine.interview.SelectPositionActivity
import com.selrevio.talent.ui.tests.EvaluationActivity
import com.selrevio.talent.vm.ChatViewModel
import com.selrevio.talent.vm.LoginViewModel
import com.selrevio.talent.vm.PostViewModel
import com.selrevio.talent.vm.SortViewModel
import kotlinx.android.synthetic.main.activity_chat.*

class ChatActivity : ViewModelActivity<ChatViewModel>(R.layout.activity_chat),
    IEmoticonSelectedListener {

    override val viewModel: ChatViewModel by viewModels()

    // Handles the interest toggle requests; its messageLiveData and interestLiveData feed the
    // toast and re-sync logic in initObserver.
    private val postViewModel: PostViewModel by viewModels()

    // Supplies the auto-reply word list that autoMessage requests.
    private val sortViewModel: SortViewModel by viewModels()

    // Refreshes the token before an evaluation link is opened; see the refreshTokenLiveData
    // observer.
    private val loginViewModel: LoginViewModel by viewModels()

    /**
     * 聊天对象UID
     */
    private var toUid: String? = null

    private var mAdapter: ChatAdapter? = null

    // Computed once for each activity instance. The auto reply is sent with this cTime, and a
    // pushed message whose c_timest equals it is treated as that reply's echo, which triggers
    // chatUpdate.
    private val autoCTime by lazy { getCTime() }

    // 长按气泡弹窗
    private val copyPopup by lazy {
        // The copy popup hands the long-pressed message to the tips popup as type 1; confirming
        // there reaches the tips popup's second callback, which deletes the message.
        ChatCopyPopupWindow(this) {
            tipsPopupWindow.setData(1, it).showPopupWindow()
        }
    }

    // 最下方菜单弹窗
    private val chatPopupWindow by lazy {
        // Menu indexes: 1 shows the status popup, 2 opens position selection, 3 shows tips type 2,
        // and 4 opens the evaluation screen. Each branch needs a loaded messageInfoLiveData value
        // and does nothing without it. Other indexes are ignored.
        ChatPopupWindow(this) { index ->
            when (index) {
                1 -> {
                    viewModel.messageInfoLiveData.value?.let {
                        statusPopupWindow
                            .setData(it)
                            .showPopupWindow()
                    }
                }

                2 -> {
                    viewModel.messageInfoLiveData.value?.let { messageInfo ->
                        messageInfo.resumeInfo?.let {
                            val id = it.id
                            val uid = it.uid
                            // Position selection opens only when the resume has both an id and a
                            // uid; job_id is passed through as it is, even when null.
                            if (id != null && uid != null
                            ) {
                                SelectPositionActivity.startActivity(
                                    this,
                                    id,
                                    uid,
                                    messageInfo.job_id
                                )
                            }
                        }
                    }
                }

                3 -> {
                    tipsPopupWindow.setData(2).showPopupWindow()
                }

                4 -> {
                    viewModel.messageInfoLiveData.value?.let {
                        it.resumeInfo?.let { info -> EvaluationActivity.startActivity(this, info) }
                    }
                }
            }
        }
    }

    // 个人资料弹窗
    private val statusPopupWindow by lazy { ChatStatusPopupWindow(this) }

    /**
     * @param type 1：复制弹窗  2：申请不感兴趣  3：更改不感兴趣弹窗
     * @param index 2：设置职位不感兴趣  3：取消职位不感兴趣
     */
    private val tipsPopupWindow by lazy {
        // Two callbacks: the first handles the index values listed above, and the second deletes a
        // single message from local storage and from the list.
        ChatTipsPopupWindow(this, { index ->
            when (index) {
                2 -> {
                    viewModel.messageInfoLiveData.value?.let {
                        it.jobInfo?.let { job ->
                            if (job.is_uninterested == "0") {
                                job.id?.let { id -> postViewModel.uninterested(id) }
                            } else {
                                toast("已经设置不感兴趣")
                            }
                        }
                    }
                }

                3 -> {
                    viewModel.messageInfoLiveData.value?.let {
                        it.jobInfo?.let { job ->
                            job.id?.let { id -> postViewModel.cancelUninterested(id) }
                        }
                    }
                }
            }
        }, { message ->
            mAdapter?.let { adapter ->
                var position = adapter.data.indexOf(message)
                // The baseIndex flag moves to the following message before removal. Deleting
                // position 4 of 6 marks position 5; deleting the last item moves it nowhere.
                if (message.baseIndex == "1") {
                    if (adapter.data.size > ++position) {
                        adapter.data[position].baseIndex = "1"
                    }
                }
                // The message is removed from the LitePal store as well as from the list, and a
                // full refresh follows because a neighbouring item may have changed too.
                LitePalUtil.deleteMessage(message)
                adapter.data.remove(message)
                adapter.notifyDataSetChanged()
            }
        })
    }

    // Set when an evaluation message is tapped and read once the token refresh result arrives.
    private var jumpLink: String? = null

    companion object {

        /**
         * The partner uid goes under "EXTRA_KEY". The optional job is put as a serializable extra
         * under "EXTRA_KEY_SECOND", and when one is present switchPost sends a position-change
         * notice.
         */
        fun startActivity(context: Context, toUid: String, job: InterviewJobs? = null) {
            val intent = Intent(context, ChatActivity::class.java).single()
            intent.putExtra("EXTRA_KEY", toUid)
            intent.putExtra("EXTRA_KEY_SECOND", job)
            context.startActivity(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Another partner's chat starts afresh, with its own uid, listener and view model.
        if (intent.getStringExtra("EXTRA_KEY") != toUid) {
            finish()
            startActivity(intent)
            return
        }
        // For the same partner the new intent replaces the old one, so switchPost reads the new
        // job extra, sends its notice and reloads the chat info.
        setIntent(intent)
        switchPost()
    }

    override fun initUI(savedInstanceState: Bundle?) {
        // Passing false sends any position notice without calling initData, which runs through its
        // own path on first load; the notice is sent only if toUid is already set.
        switchPost(false)
        initRecyclerView()
        ivBack.setOnClickListener { onBackPressed() }
        ivMore.setOnClickListener { showBottomPopup() }
        tvSend.setOnClickListener { sendMessage() }
        ivEmo.setOnClickListener { switchToEmoMode(true) }
        tvCommon.setOnClickListener { switchToEmoMode(false) }
        tvModify.setOnClickListener { tipsPopupWindow.setData(3).showPopupWindow() }
        // A userType of "1" opens the partner's resume by resume id; any other userType opens the
        // job post by job id. Nothing happens until chat info has loaded.
        frameInfo.setOnClickListener {
            if (Constant.userType == "1") {
                viewModel.messageInfoLiveData.value?.resumeInfo?.id?.let {
                    PersonDetailActivity.startActivity(this, it)
                }
            } else {
                viewModel.messageInfoLiveData.value?.jobInfo?.id?.let {
                    PostDetailActivity.startActivity(this, it)
                }
            }
        }
        // onTextChanged stores start and count, so afterTextChanged replaces emoticons only in the
        // range just typed or pasted.
        etInput.addTextChangedListener(object : TextWatcher {
            private var start = 0
            private var count = 0
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                this.start = start
                this.count = count
            }

            override fun afterTextChanged(s: Editable) {
                MoonUtil.replaceEmoticons(this@ChatActivity, s, start, count)
                var cursor = etInput.selectionEnd
                // The watcher detaches while trimming so its own deletions don't call it again.
                // Example: 252 characters with the cursor at 100 deletes the characters before the
                // cursor twice, leaving the cursor at 98. If the cursor is at 0, the loop stops
                // even if the text is still over 250.
                etInput.removeTextChangedListener(this)
                // 超过250字时从光标处向前删除
                while (s.toString()
                        .length > 250 && cursor > 0
                ) {
                    s.delete(cursor - 1, cursor)
                    cursor--
                }
                etInput.setSelection(cursor)
                etInput.addTextChangedListener(this)
            }
        })
        // Returns false so the EditText still handles the touch itself, placing the cursor and
        // taking focus.
        etInput.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                switchToTextMode(true)
            }
            false
        }
    }

    private fun initRecyclerView() {
        mAdapter = ChatAdapter(viewModel)
        recyclerView.run {
            adapter = mAdapter
            addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                // 点击输入框后软键盘出现时，列表自动滚动到最后
                if (bottom < oldBottom) {
                    // The 100 ms delay lets the shrunken layout settle before scrolling; an empty
                    // list is left alone.
                    postDelayed({
                        if (mAdapter?.data?.size == 0) return@postDelayed
                        recyclerView.smoothScrollToPosition(mAdapter?.data?.size ?: 0)
                    }, 100)
                }
            }
            // Asks the parent views not to intercept this list's touch events.
            requestDisallowInterceptTouchEvent(true)
        }
        mAdapter?.run {
            // Pulling at the top loads an older page: pull is false, and the result is prepended
            // by the messageListLiveData observer.
            upFetchModule.setOnUpFetchListener {
                upFetchModule.isUpFetching = true
                getChatList(false)
            }
            // Returning true consumes the long press; showCopy ignores any message that isn't
            // plain text.
            setOnItemLongClickListener { _, view, position ->
                showCopy(view, data[position])
                true
            }
            // For userType "2", tapping an evaluation message stores its link and refreshes the
            // token; the refreshTokenLiveData observer then opens the web page.
            setOnItemClickListener { _, _, position ->
                if (data[position].m_type == MESSAGE_TYPE_EVALUATION && Constant.userType == "2") {
                    jumpLink = data[position].jump_link
                    loginViewModel.refreshToken()
                }
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // Starting a drag hides the emoji panel and the soft keyboard.
                    RecyclerView.SCROLL_STATE_DRAGGING -> switchToTextMode(false)
                }
            }
        })
    }

    // When jobInfo.is_uninterested is "1", the uninterested banner is shown and the info card and
    // input are hidden; any other value, missing jobInfo included, reverses this. userType "1"
    // fills the card from the resume, and any other userType fills it from the company and job.
    private fun fillUI(item: IMessageInfo) {
        tvTitle.text =
            if (Constant.userType != "1") item.jobInfo?.contact?.contact else item.resumeInfo?.fullname
        frameUninterested.visibility =
            if (item.jobInfo?.is_uninterested == "1") VISIBLE else GONE
        frameInfo.visibility = if (item.jobInfo?.is_uninterested == "1") GONE else VISIBLE
        frameInput.visibility = if (item.jobInfo?.is_uninterested == "1") GONE else VISIBLE
        tvModify.visibility =
            if (Constant.userType == "1") GONE else VISIBLE
        if (Constant.userType == "1") {
            tvUninterested.text = "人才已将职位【${item.jobInfo?.jobs_name}】设置为不感兴趣"
            viewModel.messageInfoLiveData.value?.resumeInfo?.let { resume ->
                resume.photosrc?.let {
                    ivAvatar.loadCircleImage(
                        it, placeholder = if (resume.sex == "1")
                            R.mipmap.avatar_male else R.mipmap.avatar_female
                    )
                }
                tvName.text = resume.fullname
                tvPost.text =
                    "${viewModel.messageInfoLiveData.value?.jobInfo?.jobs_name}·${resume.current_cn}"
                // A missing age shows as 0.
                tvDesc.text = "${resume.experience_cn}·${resume.education_cn}·${resume.age ?: 0}岁"
            }
        } else {
            tvUninterested.text =
                "已将【${item.companyInfo?.short_name} · ${item.jobInfo?.jobs_name}】设置为不感兴趣，将不会提示TA的消息"
            viewModel.messageInfoLiveData.value?.companyInfo?.let {
                it.logo?.let { icon ->
                    ivAvatar.loadRoundImage(icon, 6, placeholder = R.mipmap.avatar_company)
                }
                tvName.text = it.companyname
                tvPost.visibility = GONE
            }
            viewModel.messageInfoLiveData.value?.jobInfo?.let {
                tvDesc.text = "${it.jobs_name}·${it.wage_cn}·${it.district_cn}"
            }
        }
        // Runs on every chat info update, so the auto-reply words are requested again on each
        // reload while has_chated stays "0".
        if (item.has_chated == "0") {
            // 发送自动回复
            autoMessage()
        }
    }

    /**
     * 获取聊天信息及常用语
     */
    override fun initData() {
        // Also called on PostInterestedEvent, after an interest change and after a position
        // switch; both requests depend only on their own view model calls.
        toUid?.let { viewModel.chatInfo(it) }
        viewModel.getWordsList()
    }

    /**
     * 获取聊天列表
     */
    private fun getChatList(pull: Boolean) {
        // pull is false for the up-fetch of older pages.
        toUid?.let { viewModel.getChatList(pull, it) }
    }

    /**
     * 发送消息
     */
    private fun sendMessage() {
        // Trimmed input is sent; the field is cleared only when the socket reports success, so a
        // failed send keeps the text for retry.
        val input = etInput.text.toString().trim()
        if (input.isEmpty()) {
            toast("请输入消息")
            return
        }
        toUid?.let { uid ->
            if (JWebSocketService.getInstance().sendMessage(uid, input))
                etInput.setText("")
        }
    }

    override fun initObserver() {
        super.initObserver()

        // Every later socket and network call uses toUid and quietly does nothing when the extra
        // is missing.
        toUid = intent.getStringExtra("EXTRA_KEY")
        toUid?.let { viewModel.setMessageRead(it) }

        // 监听消息
        toUid?.let { viewModel.addListener(it) }

        // Any screen that posts PostInterestedEvent makes this chat reload its info and common
        // phrases.
        LiveDataBus.toObserve(PostInterestedEvent::class.java).observe(this) {
            initData()
        }
        // Page 1 replaces the list and scrolls to the end. Later pages go in at index 0, so a
        // 20-item page 2 pushes the existing messages to position 20 and beyond.
        viewModel.messageListLiveData.observe(this) { info ->
            mAdapter?.run {
                if (info.page == 1) data.clear()
                if (info.page == 1) data.addAll(info.list) else data.addAll(0, info.list)
                if (info.page == 1) notifyDataSetChanged() else notifyItemRangeInserted(
                    0,
                    info.list.size
                )
                if (info.page == 1) recyclerView.smoothScrollToPosition(data.size)
                quickFetchMore(info)
            }
        }
        viewModel.messageInfoLiveData.observe(this) { item ->
            fillUI(item)
        }
        viewModel.modifyListLiveData.observe(this) {

            mAdapter?.run {
                // the socket thread adds to this list: take what came and empty it at once
                synchronized(it) { it.toList().also { _ -> it.clear() } }.forEach { item ->
                    if (item.c_timest != null && item.c_timest == autoCTime) {
                        // The server timestamp of the echoed auto reply is passed on to
                        // chatUpdate.
                        item.s_timest?.let { it1 -> chatUpdate(it1) }
                    }
                    // diff returns the index of a matching message or -1. A match is replaced in
                    // place, and anything else is appended.
                    val index = this.data.diff(item)
                    if (index != -1) {
                        this.data[index] = item
                        this.notifyItemChanged(index)
                    } else {
                        this.data.add(item)
                        this.notifyItemInserted(this.data.size)
                    }
                }
                // Scrolls to the end after each batch, so incoming and sent messages stay in view.
                recyclerView.smoothScrollToPosition(this.data.size)
            }

        }
        postViewModel.messageLiveData.observe(this) {
            // Null or blank messages are ignored.
            if (!it.isNullOrBlank()) showMessage(it)
        }
        postViewModel.interestLiveData.observe(this) {
            toast("操作成功")
            // The partner is told through a MESSAGE_TYPE_INTEREST message, other screens through
            // PostInterestedEvent, and this screen reloads through initData.
            toUid?.let { JWebSocketService.getInstance().sendMessage(it, "改变不感兴趣状态", MESSAGE_TYPE_INTEREST) }
            LiveDataBus.post(PostInterestedEvent())
            initData()
        }
        sortViewModel.autoMessageLiveData.observe(this) {
            val content = if (it.isNotEmpty()) {
                // userType "1" sends the first word's value and other users send the last one. An
                // empty list or a null value sends an empty string, still tagged with autoCTime.
                if (Constant.userType == "1") it.first().value else it.last().value
            } else ""
            toUid?.let { uid ->
                JWebSocketService.getInstance().sendMessage(
                    uid,
                    content ?: "",
                    cTime = autoCTime
                )
            }
        }
        viewModel.commonLiveData.observe(this) {
            // The common phrases go to the emoji panel, which shows them in its non-emoticon mode.
            frameEmo.setMutableList(it)
        }
        loginViewModel.refreshTokenLiveData.observe(this) {
            // With base B, link L and token T, the page opened is "B?L&token=T"; nothing opens
            // when psy_base_url is null.
            viewModel.messageInfoLiveData.value?.psy_base_url?.let {
                WebViewActivity.load(this, "$it?$jumpLink&token=${Constant.token}", "心理测评")
            }
        }
    }

    /**
     * 更新聊天状态
     */
    private fun chatUpdate(sTime: Long) {
        val uid = toUid ?: return
        // Needs both toUid and job_id. time is sTime divided by 1000000000 using integer division,
        // so 5250000000 becomes "5".
        viewModel.messageInfoLiveData.value?.job_id?.let { jobId ->
            val map = hashMapOf(
                "to_uid" to uid,
                "jid" to jobId,
                "time" to (sTime / 1000000000).toString()
            )
            viewModel.chatUpdate(map)
        }
    }

    /**
     * 切换聊天职位后发送通知消息
     */
    private fun switchPost(refresh: Boolean = true) {
        // The notice is a JSON ContentInfo holding the job id as text and a sentence naming the
        // new position, sent as MESSAGE_TYPE_POST.
        val job = intent?.getSerializableExtra("EXTRA_KEY_SECOND") as? InterviewJobs
        if (job != null) {
            val content = GsonUtils.toJson(
                ContentInfo("${job.id}", "${if (Constant.userType == "1") "企业" else "人才"}将聊天职位更改为${job.jobs_name}"))
            toUid?.let { JWebSocketService.getInstance().sendMessage(it, content, MESSAGE_TYPE_POST) }
            if (refresh) initData()
        }
    }

    /**
     * 发送自动回复
     */
    private fun autoMessage() {
        // The result arrives in sortViewModel.autoMessageLiveData, whose observer sends the reply.
        sortViewModel.getSortList(ConstantType.Sort.QS_auto_word)
    }

    /**
     * 切换键盘模式
     */
    private fun switchToTextMode(show: Boolean) {
        // The emoji panel always closes. true focuses the input and opens the keyboard; false only
        // hides the keyboard.
        frameEmo.isVisible = false
        if (show) etInput.requestFocus()
        if (show) KeyboardUtils.showSoftInput() else KeyboardUtils.hideSoftInput(this)
    }

    /**
     * 切换表情模式
     */
    private fun switchToEmoMode(emoticon: Boolean) {
        // emoticon is true from the emoji button and false from the common-phrases button; the
        // keyboard is hidden so the panel takes its place.
        frameEmo.isVisible = true
        frameEmo.show(this, emoticon)
        KeyboardUtils.hideSoftInput(this)
    }

    /**
     * 表情被点击
     */
    override fun onEmoSelected(key: String) {
        val mEditable = etInput.text
        // A delete key press is sent so the EditText removes the character or emoticon before the
        // cursor as the hardware key would.
        if (key == "/DEL") { // 点击的是删除图标
            etInput.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            return
        }
        val start = etInput.selectionStart
        val end = etInput.selectionEnd
        // The key replaces the current selection or is inserted at the cursor; a negative
        // selection start counts as 0.
        mEditable.replace(if (start >= 0) start else 0, end, key)
    }

    /**
     * 长按气泡
     */
    private fun showCopy(view: View, item: IContent) {
        // The popup is centred over the bubble's tvContent and lifted by getPx(20) above its top
        // edge, in window coordinates.
        if (item.m_type != MESSAGE_TYPE_TEXT) return
        val locations = IntArray(2)
        val tvCopy: TextView = view.findViewById(R.id.tvContent)
        tvCopy.getLocationInWindow(locations)
        copyPopup.setData(item)
            .showPopupWindow(locations[0] + tvCopy.width / 2, locations[1] - getPx(20))
    }

    /**
     * 显示底部菜单弹窗
     */
    private fun showBottomPopup() {
        // The keyboard closes before the menu appears; without loaded chat info no menu is shown.
        KeyboardUtils.hideSoftInput(this)
        viewModel.messageInfoLiveData.value?.let {
            chatPopupWindow
                .setData(it)
                .showPopupWindow()
        }
    }

    override fun onResume() {
        super.onResume()
        // The IM login is requested again on every resume.
        JWebSocketService.getInstance().loginIM()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard so it doesn't stay open when the screen is left.
        KeyboardUtils.hideSoftInput(this)
    }
}
