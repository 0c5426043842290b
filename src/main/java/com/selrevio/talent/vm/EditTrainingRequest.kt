package com.selrevio.talent.vm

/**
 * 修改
 * @param params Map<*, *>
 */
internal suspend fun ResumeViewModel.requestEditTraining(params: Map<*, *>) = api.editTraining(params.toFields())
