/*
 * Turns a decoded barcode and an optional lookup result into a stored `History` record.
 * `saveHistory` creates the record through Realm, so callers must hold a write transaction. It
 * classifies the code with `getQRType`, stamps the current date and time, and copies the result
 * fields, using empty strings for any that are missing.
 */
package com.qr.scanner.plus.ui.main

import com.google.android.gms.vision.barcode.Barcode
import com.qr.scanner.plus.data.api.Result
import com.qr.scanner.plus.ui.history.History
import com.qr.scanner.plus.util.QRType

import io.realm.Realm

import java.text.DateFormat
import java.util.Date

object MainManager {

    private fun getQRType(code: String, product: Boolean = false): Int {
        return if (product)
            QRType.PRODUCT.type
        else when {
            code.toLowerCase().startsWith("http") -> QRType.WEBSITE.type
            code.contains("smsto:", true) -> QRType.SMS.type
            code.contains("tel:", true) -> QRType.PHONE.type
            code.contains("mailto:", true) -> QRType.EMAIL.type
            else -> QRType.TEXT.type
        }
    }

    fun saveHistory(realm: Realm, barcode: Barcode, result: Result?) {
        realm.createObject(History::class.java).apply {
            // The type counts as product only when the result has a non-empty title, and a null
            // result counts as no title. Classification reads `rawValue`, while the stored value
            // is `displayValue`.
            type = getQRType(barcode.rawValue,!result?.title.isNullOrEmpty())
            // The date is stored as text in the device's default locale, using the short date and
            // time style.
            date = DateFormat
                    .getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date())
            value = barcode.displayValue
            title = result?.title ?: ""
            specs = result?.specs ?: ""
            description = result?.description ?: ""
            url = result?.image ?: ""
        }
    }
}
