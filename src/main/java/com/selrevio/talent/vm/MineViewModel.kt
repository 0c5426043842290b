/*
 * Backs the user's own account screens: each public method launches a coroutine in viewModelScope,
 * calls the MineApi service directly or through a package-level helper, and posts the non-null
 * result to one of the LiveData fields that screens observe. Every field is created lazily, so a
 * LiveData exists only once a screen reads it or a call writes it. The four list loaders share the
 * single page counter, and resetting it with refresh = true is what starts a list again from the
 * top.
 */
package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.config.Constant
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.api.MineApi
import com.selrevio.talent.entity.login.UserInfo
import com.selrevio.talent.entity.mine.CheckInfo
import com.selrevio.talent.entity.mine.FavoriteCompany
import com.selrevio.talent.entity.mine.FavoritePost
import com.selrevio.talent.entity.mine.FavoriteTalent
import com.selrevio.talent.vm.checkInfo as checkInfoTask
import com.selrevio.talent.vm.editCurrent as editCurrentTask
import com.selrevio.talent.vm.editMobile as editMobileTask
import com.selrevio.talent.vm.editUserName as editUserNameTask
import com.selrevio.talent.vm.feedBack as feedBackTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MineViewModel : BaseViewModel() {

    internal val api by lazy { ApiFactory.create(MineApi::class.java) }

    val userLiveData: MutableLiveData<UserInfo> by lazy { MutableLiveData() }
    /**
     * Unlike the others, this field and the edit-name, edit-mobile, feedback and edit-current
     * fields get their initializer from a named value passed to lazy, so their element type is set
     * there rather than here.
     */
    val deliveryLiveData by lazy(DeliveryLiveDataFactory)
    val postLiveData by lazy { MutableLiveData<PageData<FavoritePost>>() }
    val companyLiveData by lazy { MutableLiveData<PageData<FavoriteCompany>>() }
    val talentLiveData: MutableLiveData<PageData<FavoriteTalent>> by lazy { MutableLiveData() }
    val cancelLiveData by lazy { MutableLiveData<String>() }
    val collectLiveData by lazy { MutableLiveData<Int>() }
    val resumePrivacyLiveData by lazy { MutableLiveData<String>() }
    val editNameLiveData by lazy(EditNameLiveDataInit)
    val refreshResumeLiveData by lazy { MutableLiveData<Int>() }
    val savePasswordLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }
    val editMobileLiveData by lazy(EditMobileLiveDataInit)
    val feedBackLiveData by lazy(FeedBackLiveDataInit)
    val editCurrentLiveData by lazy(EditCurrentLiveDataInit)
    val bindWXUserLiveData by lazy { MutableLiveData<Int>() }
    val unbindWXUserLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }
    val checkInfoLiveData by lazy { MutableLiveData<CheckInfo>() }
    val switchUTypeLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }

    /**
     * The page of the list being loaded; the loaders stamp it on each result and advance it. Each
     * list screen has its own view model, so the lists do not share it.
     */
    var page = 1

    fun userInfo() {
        viewModelScope.launch {
            val user = fetchData {
                api.userInfo()
            }
            user?.also {
                // The global Constant values are written before the post, so an observer of
                // userLiveData already sees them updated; a user with no company sets approved to
                // null.
                Constant.userType = it.utype
                Constant.approved = it.company?.audit
                Constant.create = it.is_create
                userLiveData.postValue(it)
            }
        }
    }

    fun getApplyList(refresh: Boolean) {
        // With refresh false the page keeps whatever value the previous load left, so calls
        // without refresh continue the list.
        if (refresh) page = 1
        // The map is built before the launch, so the request uses the page value at call time.
        val map = hashMapOf("page" to page, "limit" to 10)
        // This calls the overload that takes the map, not this method, since a HashMap cannot be
        // passed as the Boolean.
        viewModelScope.launch(Dispatchers.IO) { getApplyList(map) }
    }

    fun getFavoritePost(refresh: Boolean) {
        if (refresh) page = 1
        val map = hashMapOf("page" to page, "limit" to 10)
        // The loader receives this view model, so the result lands in its fields and page.
        viewModelScope.launch(Dispatchers.IO) { loadFavoritePost(this@MineViewModel, map) }
    }

    fun getFavoriteTalent(refresh: Boolean) {
        if (refresh) page = 1
        val map = hashMapOf("page" to page, "limit" to 10)
        viewModelScope.launch(Dispatchers.IO) { loadFavoriteTalent(this@MineViewModel, map) }
    }

    fun getFavoriteCompany(refresh: Boolean) {
        if (refresh) page = 1
        val map = hashMapOf("page" to page, "limit" to 10)
        viewModelScope.launch(Dispatchers.IO) { loadFavoriteCompany(this@MineViewModel, map) }
    }

    /**
     * Unsaves a talent; collectLiveData receives 0 only on success.
     */
    fun cancelCollect(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData { api.cancelCollect(id) }?.let {
                collectLiveData.postValue(0)
            }
        }
    }

    fun cancelFavoritePost(id: String) {
        // The id is sent twice: once inside the request map and once on its own for the overload
        // to use.
        viewModelScope.launch(Dispatchers.IO) { cancelFavoritePost(hashMapOf("id" to id), id) }
    }

    fun companyFocus(id: String) {
        viewModelScope.launch(Dispatchers.IO) { companyFocus(hashMapOf("id" to id), id) }
    }

    fun cancelFavoriteCompany(id: String) {
        viewModelScope.launch(Dispatchers.IO) { cancelFavoriteCompany(hashMapOf("id" to id), id) }
    }

    /**
     * On success, resumePrivacyLiveData receives the display value that was sent.
     */
    fun setResumePrivacy(pid: String, display: String) {
        val map = hashMapOf("pid" to pid, "display" to display)
        // No dispatcher is given, so this runs on the scope's default main dispatcher; postValue
        // still delivers the value.
        viewModelScope.launch {
            fetchEmptyData {
                api.setResumePrvacy(map)
            }?.also {
                resumePrivacyLiveData.postValue(display)
            }
        }
    }

    fun editUserName(user_name: String) {
        // The aliased import is needed because a plain editUserName call here would resolve to
        // this member and call itself.
        viewModelScope.launch(Dispatchers.IO) { editUserNameTask(user_name) }
    }

    fun refreshResume(pid: String) {
        viewModelScope.launch(Dispatchers.IO) { refreshResume(this@MineViewModel, pid) }
    }

    fun savePassword(password: String, password1: String) {
        viewModelScope.launch {
            fetchEmptyData {
                // This is the three-argument function, not this method; unlike the fixed 0 posted
                // elsewhere, the observer gets whatever value fetchEmptyData returns.
                savePassword(this@MineViewModel, password, password1)
            }?.also {
                savePasswordLiveData.postValue(it)
            }
        }
    }

    fun editMobile(mobile: String, code: String) {
        // Same alias pattern as editUserName, so the call does not resolve back to this method.
        viewModelScope.launch(Dispatchers.IO) { editMobileTask(mobile, code) }
    }

    fun feedBack(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) { feedBackTask(map) }
    }

    fun editCurrent(map: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) { editCurrentTask(map) }
    }

    /**
     * bindWXUserLiveData gets 0 only on success.
     */
    fun bindWXUser(code: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData { api.bindWXUser(code) }?.let {
                bindWXUserLiveData.postValue(0)
            }
        }
    }

    fun checkInfo() {
        // The alias keeps this call from resolving to the member checkInfo with the same empty
        // parameter list.
        viewModelScope.launch(Dispatchers.IO) { checkInfoTask() }
    }

    fun switchUType() {
        viewModelScope.launch {
            val result = fetchEmptyData {
                api.switchUType("")
            }
            // A null result means the request failed and nothing is posted; on success the
            // observer gets 0.
            result?.also {
                switchUTypeLiveData.postValue(0)
            }
        }
    }

    fun unbindWXUser() {
        viewModelScope.launch {
            val result = fetchEmptyData {
                api.unbindWXUser("")
            }
            result?.also {
                unbindWXUserLiveData.postValue(0)
            }
        }

    }
}
