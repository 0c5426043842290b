/*
 * Deletes one order by id. Only when fetchEmptyData returns non-null does it post true to
 * deleteOrderLiveData, so a null result signals nothing.
 */
package com.selrevio.talent.vm

class DeleteOrderTask internal constructor(private val model: MemberViewModel, private val oid:String) {
    suspend fun execute() {
        model.fetchEmptyData(
                { model.orderApi.deleteOrder(oid) }
        )?.let {
            model.deleteOrderLiveData.postValue(true)
        }
    }
}
