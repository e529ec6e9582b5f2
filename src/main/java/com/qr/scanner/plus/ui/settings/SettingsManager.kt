package com.qr.scanner.plus.ui.settings

import com.qr.scanner.plus.ui.history.History
import io.realm.Realm

object SettingsManager {
    var settings: Settings? = null

    /**
     * With no loaded Settings, beep and vibration both read as on.
     */
    fun isOpenBeep(): Boolean = settings?.isOpenBeep ?: true

    fun isOpenVibration(): Boolean = settings?.isOpenVibration ?: true

    fun clearHistory(realm: Realm) {
        realm.delete(History::class.java)
    }

    /**
     * Call only inside a write transaction. The new Settings is the one read from then on.
     */
    fun createSettings(realm: Realm) = realm.createObject(Settings::class.java).also { settings = it }
}
