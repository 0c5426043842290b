/*
 * Asks the server to confirm payment for one order id through fetchEmptyData; the result goes
 * unused.
 */
package com.selrevio.talent.vm

class ConfirmPayTask internal constructor(private val model: MemberViewModel, private val oid:String) {
    suspend fun execute() {
        model.fetchEmptyData(
            { model.api.confirmPay(oid) }
        )
    }
}
