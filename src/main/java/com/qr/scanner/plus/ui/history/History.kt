/*
 * Realm-stored history entry: type and value drive the code dialog and actions, title, specs,
 * description and url feed the product dialog, and new objects start as TEXT.
 */
package com.qr.scanner.plus.ui.history

import com.qr.scanner.plus.util.QRType

import io.realm.RealmObject

open class History : RealmObject() {
    var type: Int = 0
    var value: String = ""
    var date: String = ""
    var title: String = ""
    var specs: String = ""
    var description: String = ""
    var url: String = ""

    init {
        type = QRType.TEXT.type
        value = ""
        date = ""
        title = ""
        specs = ""
        description = ""
        url = ""
    }
}
