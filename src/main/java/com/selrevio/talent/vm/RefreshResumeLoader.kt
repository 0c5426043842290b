/*
 * Refreshes the resume identified by pid through fetchEmptyData.
 */
package com.selrevio.talent.vm

/**
 * 刷新简历
 * @param pid String
 */
suspend fun refreshResume(model: MineViewModel, pid:String){
    val number = model.fetchEmptyData { model.api.refreshResume(pid) }
    // A null result posts nothing.
    number?.let { model.refreshResumeLiveData.postValue(it) }
}
