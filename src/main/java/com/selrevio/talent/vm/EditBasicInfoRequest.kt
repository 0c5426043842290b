package com.selrevio.talent.vm

/**
 * Wraps one editBasicInfo call; the map is forwarded as given.
 */
internal class EditBasicInfoRequest(
    private val viewModel: ResumeViewModel,
    private val map: Map<String, Any?>
) {
    suspend operator fun invoke(): Any {
        return viewModel.api.editBasicInfo(map)
    }
}
