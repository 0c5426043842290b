/*
 * Pairs a job id with its name so it can serve as a picker option.
 */
package com.selrevio.talent.entity.mine

import com.contrarywind.interfaces.IPickerViewData

import java.io.Serializable

data class InterviewJobs(
    var id: String?=null,
    var jobs_name: String?=null,
): IPickerViewData, Serializable {
    override fun getPickerViewText(): String {
        // A null name shows as empty text.
        return jobs_name?:""
    }
}
