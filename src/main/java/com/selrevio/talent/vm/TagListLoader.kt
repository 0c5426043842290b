/*
 * Fetches the tag map through the view model's fetchData and posts it to tagLiveData after
 * converting it with transformList. A null result posts nothing.
 */
package com.selrevio.talent.vm

import com.selrevio.common.extension.transformList

internal class TagListLoader(private val viewModel: SortViewModel) {

    suspend fun load() {
        val result: HashMap<String, String>? = viewModel.fetchData { viewModel.api.getTagList() }
        if (result != null) {
            viewModel.tagLiveData.postValue(result.transformList())
        }
    }
}
