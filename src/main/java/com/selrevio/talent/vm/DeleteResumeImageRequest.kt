package com.selrevio.talent.vm

/**
 * Wraps one deleteResumeImage call; the map is passed through unchanged.
 */
internal class DeleteResumeImageRequest(
    private val viewModel: ResumeViewModel,
    private val map: Map<String, Any?>
) {

    suspend operator fun invoke(): Any {
        return viewModel.api.deleteResumeImage(map)
    }

}
