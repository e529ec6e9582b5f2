/*
 * Adds a created code to history, stamped with the current short date-time text and with empty
 * strings in the remaining text fields.
 */
package com.qr.scanner.plus.ui.create

import com.qr.scanner.plus.ui.history.History
import io.realm.Realm
import java.text.DateFormat
import java.util.Date

object CreateManager{
    /**
     * Realm's createObject needs an open write transaction, so the caller has to wrap this call in
     * one.
     */
    fun saveHistory(realm: Realm, code: String, type: Int) {
        val history = realm.createObject(History::class.java)
        history.type = type
        history.date = DateFormat.getDateTimeInstance(
            DateFormat.SHORT,
            DateFormat.SHORT
        ).format(Date())
        history.value = code
        history.title = ""
        history.specs = ""
        history.description = ""
        history.url = ""
    }
}
