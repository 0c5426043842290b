/*
 * Runs cancelFavoritePost with the map, and a non-null result posts postId to cancelLiveData.
 */
package com.selrevio.talent.vm

import java.util.HashMap

internal suspend fun MineViewModel.cancelFavoritePost(map: HashMap<String, String>, postId: String) {
    fetchEmptyData {
        api.cancelFavoritePost(map)
    }?.let {
        cancelLiveData.postValue(postId)
    }
}
