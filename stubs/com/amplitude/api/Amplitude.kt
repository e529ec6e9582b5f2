// Stand-in for Amplitude's Android SDK, which no registry here serves: writes each event to the Android log.
package com.amplitude.api

import android.util.Log
import org.json.JSONObject

object Amplitude {
    private val instance = AmplitudeClient()

    @JvmStatic
    fun getInstance(): AmplitudeClient = instance
}

class AmplitudeClient internal constructor() {
    fun logEvent(eventType: String, eventProperties: JSONObject? = null) {
        Log.i("Amplitude", "$eventType ${eventProperties ?: ""}")
    }
}
