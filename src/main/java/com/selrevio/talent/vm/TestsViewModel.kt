package com.selrevio.talent.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrevio.common.base.BaseViewModel
import com.selrevio.common.network.ApiFactory
import com.selrevio.common.network.base.PageData
import com.selrevio.talent.api.TestsApi
import com.selrevio.talent.entity.find.Appraisal
import com.selrevio.talent.entity.find.CompanyPsyList
import com.selrevio.talent.entity.find.CreateQrCode
import com.selrevio.talent.entity.find.PersonPsy
import com.selrevio.talent.entity.find.PersonPsyList
import com.selrevio.talent.entity.find.Psychological
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Psychological tests: the catalogue, a person's own tests and a company's invitations.
 */
class TestsViewModel : BaseViewModel() {

    private val api by lazy { ApiFactory.create(TestsApi::class.java) }

    val psychologicalListLiveData by lazy { MutableLiveData<Appraisal>() }
    val createCodeLiveData by lazy { MutableLiveData<CreateQrCode>() }
    val psyResumeLiveData by lazy { MutableLiveData<Int>() }
    val personPsyListLiveData by lazy { MutableLiveData<PersonPsy>() }
    val psyInviteListLiveData by lazy { MutableLiveData<PageData<CompanyPsyList>>() }
    val psyInviteCompletedListLiveData by lazy { MutableLiveData<PageData<CompanyPsyList>>() }

    /**
     * The name searched for in the company's invitations; each value reloads both lists.
     */
    val searchPsyLiveData by lazy { MutableLiveData<String>() }

    /** True when the invitation lists show search results rather than all invitations. */
    var isSearch = false

    var selectAppraisal: Psychological? = null
    var selectPersonPsy: PersonPsyList? = null
    var selectCompanyPsy: CompanyPsyList? = null

    /**
     * Each invitation list keeps its own next page, so paging one never moves the other.
     */
    private var invitePage = 1
    private var completedPage = 1

    fun psychologicalList() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.psychologicalList() }?.let { psychologicalListLiveData.postValue(it) }
        }
    }

    fun createQrCode(psyId: String, inviteId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.createQrCode(psyId, inviteId) }?.let { createCodeLiveData.postValue(it) }
        }
    }

    /**
     * Invites a talent (psy_id, uid) through the chat; the answer carries the test's url.
     */
    fun chatInvite(params: Map<String, String>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Posts to createCodeLiveData as createQrCode does, so one observer handles both
            // answers.
            fetchData { api.chatInvite(params) }?.let { createCodeLiveData.postValue(it) }
        }
    }

    fun psyResume(name: String, sex: String, birth: String) {
        val params = hashMapOf("fullname" to name, "sex" to sex, "birthdate" to birth)
        viewModelScope.launch(Dispatchers.IO) {
            fetchEmptyData { api.psyResume(params) }?.let { psyResumeLiveData.postValue(it) }
        }
    }

    /**
     * type 1: tests under way, 2: completed tests.
     */
    fun personPsyList(type: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.personPsyList(type) }?.let { personPsyListLiveData.postValue(it) }
        }
    }

    /**
     * One page of the company's invitations, type "1" under way or "2" completed, filtered by the
     * searched name. Each list keeps its own page.
     */
    fun psyInviteList(refresh: Boolean, completed: Boolean = false) {
        if (refresh) {
            if (completed) completedPage = 1 else invitePage = 1
        }
        // Read after the reset, so a refresh always asks for page 1.
        val page = if (completed) completedPage else invitePage
        val params = hashMapOf(
            "page" to page.toString(),
            "limit" to "10",
            "type" to if (completed) "2" else "1"
        )
        // Read before the launch; a blank or unset name sends no fullname and lists all
        // invitations.
        searchPsyLiveData.value?.takeIf { it.isNotBlank() }?.let { params["fullname"] = it }
        viewModelScope.launch(Dispatchers.IO) {
            fetchData { api.psyInviteList(params) }?.let {
                // Stamped so that observers treat page 1 as a fresh list.
                it.page = page
                if (completed) {
                    // Set from the page asked for, not incremented: two loads of the same page
                    // both leave page + 1. For example, page 3 leaves 4. A failure leaves the
                    // counter as it was.
                    completedPage = page + 1
                    psyInviteCompletedListLiveData.postValue(it)
                } else {
                    invitePage = page + 1
                    psyInviteListLiveData.postValue(it)
                }
            }
        }
    }
}
