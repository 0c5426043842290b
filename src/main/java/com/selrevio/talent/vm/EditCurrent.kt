package com.selrevio.talent.vm

/**
 * Calls the api directly without fetch wrappers, so nothing is posted and any failure reaches the
 * caller.
 */
internal suspend fun MineViewModel.editCurrent(map: Map<String, Any>) {
    api.editCurrent(map)
}
