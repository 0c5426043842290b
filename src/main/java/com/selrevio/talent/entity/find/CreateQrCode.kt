/*
 * Immutable holder for url, qrcode and name, each nullable and defaulting to null.
 */
package com.selrevio.talent.entity.find

data class CreateQrCode(
    val url: String? = null,
    val qrcode: String? = null,
    val name: String? = null,
)
