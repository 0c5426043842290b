package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.api.MineApi
import com.selrevio.talent.entity.login.UserInfo
import com.selrevio.talent.entity.mine.CheckInfo
import com.selrevio.talent.entity.mine.DeliveryInfo
import com.selrevio.talent.entity.mine.FavoriteCompany
import com.selrevio.talent.entity.mine.FavoritePost
import com.selrevio.talent.entity.mine.FavoriteTalent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds one LiveData per request. Each method launches on Dispatchers.IO and hands its result to
 * the matching LiveData, so observers receive values from a background thread.
 */
class MineViewModel : BaseViewModel() {

    /**
     * Created on first use, so constructing the view model does not build the API client.
     */
    private val api by lazy { ApiFactory.create(MineApi::class.java) }

    /**
     * Each LiveData is created lazily the first time it is read.
     */
    val userLiveData by lazy { MutableLiveData<UserInfo>() }
    val deliveryLiveData by lazy { MutableLiveData<PageData<DeliveryInfo>>() }
    val postLiveData by lazy { MutableLiveData<PageData<FavoritePost>>() }
    val companyLiveData by lazy { MutableLiveData<PageData<FavoriteCompany>>() }
    val talentLiveData by lazy { MutableLiveData<PageData<FavoriteTalent>>() }
    val cancelLiveData by lazy { MutableLiveData<String>() }
    val collectLiveData by lazy { MutableLiveData<Int>() }
    val resumePrivacyLiveData by lazy { MutableLiveData<String>() }
    val editNameLiveData by lazy { MutableLiveData<Int>() }
    val refreshResumeLiveData by lazy { MutableLiveData<Int>() }
    val savePasswordLiveData by lazy { MutableLiveData<Int>() }
    val editMobileLiveData by lazy { MutableLiveData<Int>() }
    val feedBackLiveData by lazy { MutableLiveData<Int>() }
    val editCurrentLiveData by lazy { MutableLiveData<Int>() }
    val bindWXUserLiveData by lazy { MutableLiveData<Int>() }
    val unbindWXUserLiveData by lazy { MutableLiveData<Int>() }
    val checkInfoLiveData by lazy { MutableLiveData<CheckInfo>() }
    val switchUTypeLiveData by lazy { MutableLiveData<Int>() }

    /**
     * Loads the current user into userLiveData.
     */
    fun userInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchObjectData(
                liveData = userLiveData,
                block = { api.userInfo() }
            )
        }
    }

    /**
     * This page number is shared by getApplyList, getFavoritePost, getFavoriteTalent and
     * getFavoriteCompany, so a refresh in any one of them resets it for all four. This class only
     * ever sets it back to 1.
     */
    var page = 1

    fun getApplyList(refresh: Boolean) {
        if (refresh) {
            page = 1
        }
        // The map is built before the launch, so the request uses the page value as it was when
        // this was called, even if page changes later.
        val map = hashMapOf<String, Any>(
            "page" to page,
            "limit" to 10,
        )
        viewModelScope.launch(Dispatchers.IO) {
            fetchObjectData(
                liveData = deliveryLiveData,
                block = { api.getDeliveryList(map) }
            )
        }
    }

    fun getFavoritePost(refresh: Boolean) {
        if (refresh) {
            page = 1
        }
        val map = hashMapOf<String, Any>(
            "page" to page,
            "limit" to 10
        )
        viewModelScope.launch(Dispatchers.IO) {
            fetchObjectData(
                liveData = postLiveData,
                block = { api.getFavoritePost(map) }
            )
        }
    }

    fun getFavoriteTalent(refresh: Boolean) {
        if (refresh) {
            page = 1
        }
        val map = hashMapOf<String, Any>(
            "page" to page,
            "limit" to 10
        )
        viewModelScope.launch(Dispatchers.IO) {
            fetchObjectData(
                liveData = talentLiveData,
                block = { api.getFavoriteTalent(map) }
            )
        }
    }

    /**
     * Passes no LiveData to fetchEmptyData. collectLiveData receives 0 only when the result is
     * non-null. Any other result leaves it untouched.
     */
    fun cancelCollect(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = fetchEmptyData(
                block = { api.cancelCollect(id) }
            )
            if (result != null) {
                // postValue is needed because this runs on an IO thread, not the main thread.
                collectLiveData.postValue(0)
            }
        }
    }

    fun getFavoriteCompany(refresh: Boolean) {
        if (refresh) {
            page = 1
        }
        val map = hashMapOf<String, Any>(
            "page" to page,
            "limit" to 10
        )
        viewModelScope.launch(Dispatchers.IO) {
            fetchObjectData(
                liveData = companyLiveData,
                block = { api.getFavoriteCompany(map) }
            )
        }
    }

    /**
     * Posts the removed id to cancelLiveData on success, so observers can tell which entry to
     * drop.
     */
    fun cancelFavoritePost(id: String) {
        val map = hashMapOf<String, Any>("id" to id)
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = cancelLiveData,
                loadingText = "取消收藏中...",
                successText = "职位已取消收藏",
                successCode = 0,
                successValue = id,
                showLoading = true,
                showSuccess = true,
                block = { api.cancelCollect(map) }
            )
        }
    }

    /**
     * Shares cancelLiveData with cancelFavoritePost and cancelFavoriteCompany. An observer sees
     * the same id-valued signal from all three and cannot tell which call produced it.
     */
    fun companyFocus(id: String) {
        val map = hashMapOf<String, Any>("id" to id)
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = cancelLiveData,
                loadingText = "取消关注中...",
                successText = "企业已取消关注",
                successCode = 0,
                successValue = id,
                showLoading = true,
                showSuccess = true,
                block = { api.focus(map) }
            )
        }
    }

    /**
     * Sends the id through the same success path as companyFocus, posting it to cancelLiveData.
     */
    fun cancelFavoriteCompany(id: String) {
        val map = hashMapOf<String, Any>("id" to id)
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = cancelLiveData,
                loadingText = "取消收藏中...",
                successText = "企业已关注",
                successCode = 0,
                successValue = id,
                showLoading = true,
                showSuccess = true,
                block = { api.cancelFocus(map) }
            )
        }
    }

    /**
     * On success, resumePrivacyLiveData receives the display value that was sent, not anything
     * read back from the server. No loading or success message is shown.
     */
    fun setResumePrivacy(pid: String, display: String) {
        val map = hashMapOf<String, Any>(
            "pid" to pid,
            "display" to display
        )
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = resumePrivacyLiveData,
                loadingText = "",
                showSuccess = false,
                successText = "",
                successValue = display,
                block = { api.setResumePrivacy(map) }
            )
        }
    }

    fun editUserName(user_name: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = editNameLiveData,
                showSuccess = true,
                successText = "修改成功",
                block = { api.editUserName(user_name) }
            )
        }
    }

    fun refreshResume(pid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = refreshResumeLiveData,
                showSuccess = true,
                successText = "简历已刷新",
                block = { api.refreshResume(pid) }
            )
        }
    }

    fun savePassword(password: String, password1: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = savePasswordLiveData,
                showSuccess = true,
                successText = "保存成功",
                block = { api.savePassword(password, password1) }
            )
        }
    }

    fun editMobile(mobile: String, code: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = editMobileLiveData,
                showSuccess = true,
                successText = "修改成功",
                block = { api.editMobile(mobile, code) }
            )
        }
    }

    fun feedBack(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = feedBackLiveData,
                showSuccess = true,
                successText = "您的建议已收到,我们会尽快作出反馈",
                block = { api.feedBack(map) }
            )
        }
    }

    /**
     * Unlike the other edit calls, this one shows a loading message while the request runs.
     */
    fun editCurrent(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = editCurrentLiveData,
                showLoading = true,
                loadingText = "状态修改中...",
                showSuccess = true,
                successText = "修改成功",
                block = { api.editCurrent(map) }
            )
        }
    }

    /**
     * Like cancelCollect, this passes no LiveData. bindWXUserLiveData gets 0 only for a non-null
     * result, so observers are never told about a failed bind.
     */
    fun bindWXUser(code: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = fetchEmptyData(
                block = { api.bindWXUser(code) }
            )
            if (result != null) {
                bindWXUserLiveData.postValue(0)
            }
        }
    }

    fun unbindWXUser() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = unbindWXUserLiveData,
                showSuccess = true,
                successText = "解绑成功",
                block = { api.unbindWXUser() }
            )
        }
    }

    /**
     * Loads the check info into checkInfoLiveData.
     */
    fun checkInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchObjectData(
                liveData = checkInfoLiveData,
                block = { api.checkInfo() }
            )
        }
    }

    /**
     * Shows a loading message while the request runs and a success message when it finishes. The
     * result is posted to switchUTypeLiveData.
     */
    fun switchUType() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData(
                liveData = switchUTypeLiveData,
                showLoading = true,
                showSuccess = true,
                successText = "身份切换成功",
                loadingText = "身份切换中",
                block = { api.switchUType() }
            )
        }
    }
}
