/*
 * Holds one barcode lookup result; every field may be missing.
 */
package com.qr.scanner.plus.data.api

data class Result(
    val barcode: String?,
    val description: String?,
    val image: String?,
    val source: Int?,
    val specs: String?,
    val title: String?
)
