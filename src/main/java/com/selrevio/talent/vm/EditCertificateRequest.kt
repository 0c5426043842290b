package com.selrevio.talent.vm

/**
 * Wraps one editCertificate call; the map is forwarded as given.
 */
internal class EditCertificateRequest(
    private val viewModel: ResumeViewModel,
    private val map: Map<String, Any?>
) {

    suspend operator fun invoke(): Any {
        return viewModel.api.editCertificate(map)
    }
}
