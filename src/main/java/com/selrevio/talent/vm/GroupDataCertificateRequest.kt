package com.selrevio.talent.vm

/**
 * 证书
 * @param params Map<*, *>
 */
private suspend fun ResumeViewModel.requestGroupDataCertificate(params: Map<*, *>) = api.getGroupDataCertificate(params.toFields())
