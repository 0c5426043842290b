package com.selrevio.talent.vm

/**
 * 修改专业特长
 * @param params Map<*, *>
 */
internal suspend fun ResumeViewModel.requestEditSpecialty(params: Map<*, *>) = api.editSpecialty(params.toFields())
