package com.selrevio.talent.vm

/**
 * 语言
 * @param params Map<*, *>
 */
private suspend fun ResumeViewModel.requestGroupDataLanguage(params: Map<*, *>) = api.getGroupDataLanguage(params.toFields())
