/*
 * Holds the config settings; every field is nullable, so callers must handle missing values.
 */
package com.qr.scanner.plus.data.api

data class ConfigResult(
    val survey: Int?,
    val cDelay: Int?,
    val mHide: Int?,
    val errorCode: Int?,
    val mTitle: String?,
    val mButton1: String?,
    val mButton2: String?,
    val rTitle: String?,
    val rDescription: String?,
    val IAPCollect: Boolean?
)
