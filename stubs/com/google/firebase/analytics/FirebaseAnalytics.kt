// Stand-in for Firebase Analytics, which no registry here serves: writes each event to the Android log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name ${params?.keySet()?.associateWith { params.get(it) } ?: ""}")
    }

    companion object {
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics()
    }
}
