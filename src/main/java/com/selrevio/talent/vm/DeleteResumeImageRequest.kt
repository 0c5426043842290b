/*
 * Converts the caller's map with toFields, passes it to the api's deleteResumeImage and returns
 * that BaseResult unchanged.
 */
package com.selrevio.talent.vm

import com.selrevio.common.network.base.BaseResult

internal class DeleteResumeImageRequest(
    private val viewModel: ResumeViewModel,
    private val map: Map<String, Any?>
) {

    suspend operator fun invoke(): BaseResult {
        return viewModel.api.deleteResumeImage(map.toFields())
    }

}
