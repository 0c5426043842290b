/*
 * Keeps the state of one chat screen: it fetches conversation info over the network and then
 * reloads the first page of locally stored messages. It also lets socket messages for the same uid
 * be added to a shared list as they arrive. chatInfo starts getChatList(true) only after the fetch
 * returns a result, so the loaded page follows the info. Watchers registered by addListener stay
 * with the socket service until onCleared removes them.
 */
package com.selrevio.talent.vm

import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.event.IMessageEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.common.util.LitePalUtil
import com.selrevio.common.websocket.JWebSocketService
import com.selrevio.common.websocket.watcher.DataWatcher
import com.selrevio.talent.api.MessageApi
import com.selrevio.talent.entity.message.CommonWord
import com.selrevio.talent.entity.message.IContent
import com.selrevio.talent.entity.message.IMessageInfo
import java.util.ArrayList
import java.util.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ChatViewModel : BaseViewModel() {
    private var chatInfoJob: Job? = null
    private val api by lazy { ApiFactory.create(MessageApi::class.java) }
    /**
     * Callers see pages starting at 1, but getChatList passes page - 1 to storage and then moves
     * on. For example, a refresh sets page to 1, queries page 0, and leaves page at 2.
     */
    var page = 1
    val messageInfoLiveData by lazy {
        MutableLiveData<IMessageInfo>()
    }
    val modifyListLiveData by lazy {
        MutableLiveData<MutableList<IContent>>()
    }
    val messageListLiveData by lazy {
        MutableLiveData<PageData<IContent>>()
    }
    /**
     * Adds run under a lock because the socket watcher writes from its own thread;
     * modifyListLiveData is posted this same list instance.
     */
    val messageList: MutableList<IContent> = ArrayList()

    val commonLiveData by lazy {
        MutableLiveData<List<CommonWord>>()
    }

    /**
     * Keyed by the uid parsed as an Int, so a uid that isn't a number throws NumberFormatException
     * in addListener.
     */
    private val watchers = SparseArray<DataWatcher>()

    fun getChatList(refresh: Boolean, uid: String) {
        if (refresh) {
            page = 1
        }
        val list =
            LitePalUtil.getMessageList(uid, page - 1).toMutableList()

        messageListLiveData.postValue(PageData(list = list, page = page, pageSize = 10))
        page++
    }

    fun addListener(uid: String) {
        val uidInt = uid.toInt()
        // A second call for the same uid does nothing, so each conversation has only one
        // registered watcher.
        if (watchers.indexOfKey(uidInt) < 0) {
            val watcher = getWatcher(uid)
            JWebSocketService.getInstance().register(watcher)
            watchers.append(uidInt, watcher)
        }
    }

    // Appends incoming socket messages that belong to this conversation and marks them read
    private fun getWatcher(uid: String) = object : DataWatcher() {
        override fun update(o: Observable?, arg: Any?) {
            val content = (arg as? IContent)
            if (content != null && (content.from_uid == uid || content.to_uid == uid)) {
                LitePalUtil.setMessageRead(uid, content.s_timest)
                synchronized(messageList) { messageList.add(content) }
                modifyListLiveData.postValue(messageList)
            }
        }
    }

    fun chatInfo(uid: String) {
        // A previous request that is still running is cancelled, so its result never posts after
        // the newer one.
        if (chatInfoJob != null) {
            if (!(chatInfoJob?.isCompleted!!)) {
                if (chatInfoJob?.isActive == true) {
                    chatInfoJob?.cancel()
                }
            }
        }
        chatInfoJob = viewModelScope.launch(Dispatchers.IO) {
            // A null result skips both the info post and the list reload.
            fetchData { api.chatInfo(uid) }?.apply {
                messageInfoLiveData.postValue(this)
                getChatList(true, uid)
            }
        }
    }

    fun chatUpdate(map: Map<String, String>) {
        viewModelScope.launch {
            fetchEmptyData { api.chatUpdate(map) }
        }
    }

    fun getWordsList() {
        viewModelScope.launch {
            fetchData { api.getWordsList() }
                ?.apply {
                    commonLiveData.postValue(this)
                }
        }
    }

    fun setMessageRead(uid: String) {
        LitePalUtil.setReadAll(uid)
        // The local unread state is cleared first, then the uid is broadcast so other screens can
        // refresh.
        LiveDataBus.post(IMessageEvent(uid))
    }

    override fun onCleared() {
        // Each watcher is unregistered before the map is cleared, so the service keeps no
        // reference to this ViewModel.
        for (i in 0 until watchers.size()) {
            val watcher = watchers.valueAt(i)
            JWebSocketService.getInstance().unregister(watcher)
        }
        watchers.clear()
        super.onCleared()
    }
}
