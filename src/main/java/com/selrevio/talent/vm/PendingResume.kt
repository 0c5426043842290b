package com.selrevio.talent.vm

/**
 * The fetched result is neither returned nor posted to any LiveData here.
 */
suspend inline fun CompanyViewModel.pendingResume(map: MutableMap<String, Any>) {
    fetchData { api.pendingResume(map) }
}
