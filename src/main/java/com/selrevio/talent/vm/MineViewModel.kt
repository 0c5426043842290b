package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.config.Constant
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.entity.login.UserInfo
import com.selrevio.talent.entity.mine.FavoriteTalent
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * Each LiveData is created on first access; results are sent with postValue, so they can come from
 * any thread.
 */
class MineViewModel : BaseViewModel() {

    val userLiveData: MutableLiveData<UserInfo> by lazy { MutableLiveData() }

    val talentLiveData: MutableLiveData<PageData<FavoriteTalent>> by lazy { MutableLiveData() }

    val savePasswordLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }

    val switchUTypeLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }

    val unbindWXUserLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }

    fun userInfo() {
        viewModelScope.launch {
            val user = fetchData {
                api.userInfo()
            }
            // A null result posts nothing, so observers see only successful loads.
            user?.also {
                // The Constant fields are set before posting, so observers already read the new
                // values; approved becomes null when company is null.
                Constant.userType = it.utype
                Constant.approved = it.company?.audit
                Constant.create = it.is_create
                userLiveData.postValue(it)
            }
        }
    }

    fun setResumePrivacy(map: HashMap<String, Any>, display: String) {
        viewModelScope.launch {
            val result = fetchEmptyData {
                api.setResumePrvacy(map)
            }
            // The display argument is posted, not the response, so observers get the value the
            // caller chose.
            result?.also {
                resumePrivacyLiveData.postValue(display)
            }
        }
    }

    fun savePassword(password: String, password1: String) {
        viewModelScope.launch {
            val result = fetchEmptyData {
                api.savePassword(password, password1)
            }
            result?.also {
                savePasswordLiveData.postValue(it)
            }
        }

    }

    fun switchUType() {
        viewModelScope.launch {
            val result = fetchEmptyData {
                api.switchUType("")
            }
            // Observers get 0 on any non-null result, whatever the response held.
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
