/*
 * Realm object holding beep and vibration choices, both on by default.
 */
package com.qr.scanner.plus.ui.settings

import io.realm.RealmObject

open class Settings : RealmObject() {
    var isOpenBeep: Boolean = true

    var isOpenVibration: Boolean = true
}
