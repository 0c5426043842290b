/*
 * Converts the parameter map with toFields, passes it to the api's delWordResume and returns that
 * BaseResult unchanged.
 */
package com.selrevio.talent.vm

import com.selrevio.common.network.base.BaseResult

internal class DelWordResumeRequest(
    private val viewModel: ResumeViewModel,
    private val map: java.util.HashMap<String, Any?>
) {

    suspend operator fun invoke(): BaseResult {
        return viewModel.api.delWordResume(map.toFields())
    }
}
