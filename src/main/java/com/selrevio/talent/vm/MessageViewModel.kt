/*
 * Loads the chat list from the server and merges each entry with its locally stored last message
 * and unread count, then publishes it newest first through LiveData. It also pages through
 * notices, marks them read, and keeps a capped search history as JSON in Constant.chatHistory.
 * Network work runs on the IO dispatcher and results reach observers through postValue. chatList
 * reads its filters from filterSort, so set that before calling it.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.config.Constant
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.common.util.LitePalUtil
import com.selrevio.talent.api.MessageApi
import com.selrevio.talent.entity.home.FilterSortSlt
import com.selrevio.talent.entity.message.IMessageInfo
import com.selrevio.talent.entity.message.Notice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageViewModel : BaseViewModel() {

	private val api by lazy { ApiFactory.create(MessageApi::class.java) }

	/**
	 * Next notice page to request. A refresh resets it to 1, and it advances only after a page
	 * loads.
	 */
	var page = 1
	val messageList by lazy { MutableLiveData<List<IMessageInfo>>() }
	val noticeListLiveData by lazy { MutableLiveData<PageData<Notice>>() }
	val noticeDetailLiveData by lazy { MutableLiveData<Notice>() }
	val allReadLiveData by lazy { MutableLiveData<Int?>() }
	val historyLiveData by lazy { MutableLiveData<List<String>?>() }
	var filterSort: FilterSortSlt = FilterSortSlt()

	fun chatList(key: String? = null) {
		viewModelScope.launch(Dispatchers.IO) {
			val map = HashMap<String, String>()

			// A value of "-888" counts as unset, like null, so the parameter is left out.
			if (filterSort.QSChatTimeId != null && filterSort.QSChatTimeId != "-888") {
				map["chat_time"] = "${filterSort.QSChatTimeId}"
			}
			if (filterSort.QSInterviewStatusId != null && filterSort.QSInterviewStatusId != "-888") {
				map["interview_status"] = "${filterSort.QSInterviewStatusId}"
			}
			if (!key.isNullOrEmpty()) {
				map["key"] = key
				// The key is recorded before the request, so it stays in history even if the
				// request fails.
				saveSearchRecord(key)
			}
			val data = fetchData {
				api.chatList(map)
			}
			data?.run {
				val list = ArrayList<IMessageInfo>()
				forEach {
					val cMsgList = LitePalUtil.getLastMessage(it.to_uid.orEmpty())
					val unReadCount = LitePalUtil.getUnReadCount(it.to_uid.orEmpty())
					// Chats with no locally stored message are dropped from the published list.
					if (cMsgList.isNotEmpty()) {
						cMsgList.first().run {
							// A missing local timestamp becomes 0, so that chat sorts to the
							// bottom.
							it.s_timest = s_timest ?: 0L
							it.m_contents = m_contents
							it.unReadCount = unReadCount
							list.add(it)
						}
					}
				}
				if (list.size > 1) {
					list.sortByDescending { item -> item.s_timest }
				}
				messageList.postValue(list)
			}
		}
	}

	/**
	 * Recomputes last messages and unread counts for the chats already shown. If uid is not among
	 * them, it reloads from the server with the current filters and no key. It does nothing when
	 * no list has been published yet.
	 */
	fun updateChatList(uid: String?) {
		viewModelScope.launch(Dispatchers.IO) {
			var hasChat = false
			messageList.value?.run {
				val list = ArrayList<IMessageInfo>()
				forEach {
					if (!hasChat && uid == it.to_uid) { hasChat = true }
					val cMsgList = LitePalUtil.getLastMessage(it.to_uid.orEmpty())
					val unReadCount = LitePalUtil.getUnReadCount(it.to_uid.orEmpty())
					if (cMsgList.isNotEmpty()) {
						cMsgList.first().also { cMsg ->
							it.s_timest = cMsg.s_timest ?: 0L
							it.m_contents = cMsg.m_contents
							it.unReadCount = unReadCount
							list.add(it)
						}
					}
				}
				if (hasChat) {
					if (list.size > 1) {
						list.sortByDescending { item -> item.s_timest }
					}
					messageList.postValue(list)
				} else {
					chatList()
				}
			}
		}
	}

	fun getNoticeList(refresh: Boolean) {
		if (refresh) {
			page = 1
		}
		viewModelScope.launch(Dispatchers.IO) {
			val map = hashMapOf<String, String>()
			map["page"] = page.toString()
			map["pageSize"] = 10.toString()
			val data = fetchData {
				api.getNoticeList(map)
			}
			data?.run {
				page = this@MessageViewModel.page
				noticeListLiveData.postValue(this)
				// The page advances only after a non-null result, so a failed load retries the
				// same page.
				this@MessageViewModel.page++
			}
		}
	}

	fun getNoticeDetail(map: Map<String, String>) {
		viewModelScope.launch(Dispatchers.IO) {
			val data = fetchData {
				api.getNoticeDetail(map)
			}
			data?.run {
				noticeDetailLiveData.postValue(data)
			}
		}
	}

	fun setAllRead() {
		viewModelScope.launch(Dispatchers.IO) {
			val data = fetchEmptyData {
				api.setAllRead()
			}
			data?.run {
				allReadLiveData.postValue(data)
			}
		}
	}

	fun setRead(map: Map<String, String>) {
		viewModelScope.launch(Dispatchers.IO) {
			val data = fetchEmptyData({
				api.setRead(map)
			}, { })
			data?.run {
				// Posts to the same LiveData as setAllRead, so observers cannot tell the two calls
				// apart.
				allReadLiveData.postValue(data)
			}
		}
	}

	/**
	 * Moves a repeated key to the front instead of duplicating it. With eight stored keys,
	 * searching an existing one keeps eight, while a new key pushes the count to nine and the
	 * oldest is cut.
	 */
	private fun saveSearchRecord(searchKey: String) {
		var list = if (Constant.chatHistory.isNullOrEmpty()) mutableListOf() else
			Gson().fromJson<MutableList<String>>(
				Constant.chatHistory,
				object : TypeToken<MutableList<String>>() {}.type
			)
		if (list.contains(searchKey)) {
			list.remove(searchKey)
		}
		list.add(0, searchKey)
		// Keep only the 8 most recent keys
		if (list.size > 8) {
			list = list.subList(0, 8)
		}
		historyLiveData.postValue(list)
		Constant.chatHistory = Gson().toJson(list)
	}

	fun getSearchRecord() {
		viewModelScope.launch {
			// A null or empty stored string yields an empty list.
			val list = if (Constant.chatHistory.isNullOrEmpty()) mutableListOf() else
				Gson().fromJson<MutableList<String>>(
					Constant.chatHistory,
					object : TypeToken<MutableList<String>>() {}.type
				)
			historyLiveData.postValue(list)
		}
	}
}
