/*
 * Fetches stored History records from Realm in reversed query order, keeping only the first three
 * unless subscribed, and deletes single records.
 */
package com.qr.scanner.plus.ui.history

import io.realm.Realm

object HistoryManager {
    fun deleteHistory(history: History) {
        history.deleteFromRealm()
    }

    fun getHistories(realm: Realm, isSubscribed: Boolean): List<History> {
        return if (isSubscribed) {
            realm.where(History::class.java).findAll().reversed()
        } else {
            realm.where(History::class.java).findAll().reversed().take(3)
        }
    }
}
