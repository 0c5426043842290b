/*
 * Loads one category of sort options and routes it to the matching LiveData on the shared
 * SortViewModel. The constructor fixes the request parameters and the category. load fetches a map
 * through fetchData, converts it with transformList and posts the result. Most categories have
 * their own LiveData, but two pairs share one: reportLiveData and interviewCancelLiveData.
 */
package com.selrevio.talent.vm

import com.selrevio.common.config.ConstantType
import com.selrevio.common.extension.transformList

/**
 * The map is passed unchanged to getSortList as the request parameters. This class uses type only
 * to choose which LiveData gets the result and never sends it in the request.
 */
internal class SortListLoader(
    private val viewModel: SortViewModel,
    private val map: Map<String, String>,
    private val type: String
) {

    /**
     * This suspends for the network call, so it must run inside a coroutine. postValue lets it
     * publish from any thread.
     */
    suspend fun load() {
        val result: HashMap<String, String>? = viewModel.fetchData { viewModel.api.getSortList(map) }
        // When fetchData returns null, nothing is posted, so observers keep the value they already
        // had.
        if (result != null) {
            // The when has no else branch, so a type that matches no case also posts nothing. For
            // example, QS_trade goes to tradeLiveData, while an unknown key is dropped without
            // notice.
            when (type) {
                ConstantType.Sort.QS_company_type -> {
                    viewModel.natureLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_scale -> {
                    viewModel.scaleLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_trade -> {
                    viewModel.tradeLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_wage -> {
                    viewModel.wageLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_education -> {
                    viewModel.educationLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_experience -> {
                    viewModel.experienceLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_current -> {
                    viewModel.statusLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_jobs_nature -> {
                    viewModel.jobsNatureLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_display_name -> {
                    viewModel.displayNameLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_sex -> {
                    viewModel.sexLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_birth_year -> {
                    viewModel.birthLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_marriage_status -> {
                    viewModel.marriageLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_language -> {
                    viewModel.languageLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_language_level -> {
                    viewModel.languageDegreeLiveData.postValue(result.transformList())
                }
                // Job report types and resume report types both go to reportLiveData, so observers
                // cannot tell which type produced the latest value.
                ConstantType.Sort.QS_jobs_reporttype, ConstantType.Sort.QS_resume_reporttype -> {
                    viewModel.reportLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_registered_capital -> {
                    viewModel.capitalLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_age -> {
                    viewModel.ageLiveData.postValue(result.transformList())
                }
                // Both kinds of cancellation share interviewCancelLiveData, and the load that
                // posts last replaces the earlier value.
                ConstantType.Sort.QS_cancel_interview,
                ConstantType.Sort.QS_company_cancel_interview -> {
                    viewModel.interviewCancelLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_interview_name -> {
                    viewModel.interviewNameLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_feedback_type -> {
                    viewModel.feedbackLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_auto_word -> {
                    viewModel.autoMessageLiveData.postValue(result.transformList())
                }
                ConstantType.Sort.QS_personal_cancellation -> {
                    viewModel.deleteReasonLiveData.postValue(result.transformList())
                }
            }
        }
    }
}
