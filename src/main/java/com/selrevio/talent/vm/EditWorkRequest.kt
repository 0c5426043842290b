package com.selrevio.talent.vm

/**
 * 修改
 * @param params Map<*, *>
 */
internal suspend fun ResumeViewModel.requestEditWork(params: Map<*, *>) = api.editWork(params.toFields())
