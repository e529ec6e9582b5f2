/*
 * Wraps a barcode search response, whose single result may be null.
 */
package com.qr.scanner.plus.data.api

data class ApiModel(
    val result: Result?
)
