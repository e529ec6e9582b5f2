/*
 * Runs the app with the local server stopped before any test, because this BeforeClass runs after
 * the harness starts the server.
 */
package com.qr.scanner.plus

import android.view.View
import com.google.zxing.BarcodeFormat
import com.qr.scanner.plus.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/**
 * With the servers down.
 */
class OfflineTest : AppHarness() {

    private fun progressGone(main: MainActivity) = main.findViewById<View>(R.id.progressLayout).visibility == View.GONE

    @Test
    fun progressGoesWhenTheConfigCannotBeLoaded() {
        // No config reply comes, so the progress must go away on the failure path.
        val main = launch(MainActivity::class.java)
        waitUntil("the progress goes") { progressGone(main) }
    }

    @Test
    fun failedProductLookupHidesTheProgressAndSavesTheCodeByItsText() {
        // The failed lookup must still hide the progress and store the scanned digits.
        val main = scan("4006381333931", BarcodeFormat.EAN_13)
        assertTrue(progressGone(main))
        assertEquals(listOf("4006381333931"), histories().map { it.value })
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun serversDown() = stopServer()
    }
}
