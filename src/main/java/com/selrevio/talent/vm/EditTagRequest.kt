package com.selrevio.talent.vm

/**
 * 修改标签
 * @param params Map<*, *>
 */
internal suspend fun ResumeViewModel.requestEditTag(params: Map<*, *>) = api.editTag(params.toFields())
