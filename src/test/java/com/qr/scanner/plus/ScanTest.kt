/*
 * Scans rendered codes through MainActivity and checks what lands in History, the beep and
 * vibration feedback, and how camera permission and the flash button drive BarcodeView's
 * cameraSource. Each scan launches a new MainActivity with the permission granted, so history rows
 * pile up within a test.
 */
package com.qr.scanner.plus

import android.content.pm.PackageManager
import android.os.Vibrator
import android.view.View
import com.google.zxing.BarcodeFormat
import com.qr.scanner.plus.ui.main.MainActivity
import com.qr.scanner.plus.ui.settings.SettingsActivity
import com.qr.scanner.plus.util.QRType
import com.qr.scanner.plus.view.BarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.ShadowVibrator

class ScanTest : AppHarness() {

    /**
     * Null when no scan subscription is active.
     */
    private fun camera(main: MainActivity) = main.findViewById<BarcodeView>(R.id.barcodeView).cameraSource

    @Test
    fun scannedQrCodeIsSavedByItsTypeAndHistoryOpens() {
        scan("https://example.com")
        assertEquals(QRType.WEBSITE.type, histories().single().type)
        assertEquals("https://example.com", histories().single().value)
    }

    @Test
    fun qrCodesAreTypedByTheirText() {
        // Each text is scanned in turn, and the row last returned by histories() must carry the
        // type given here; the text serves as the assertion message.
        mapOf("SMSTO:+4912345:hi" to QRType.SMS, "tel:+4912345" to QRType.PHONE, "mailto:a@b.example" to QRType.EMAIL, "hello" to QRType.TEXT)
            .forEach { (text, type) ->
                scan(text)
                assertEquals(text, type.type, histories().last().type)
            }
    }

    @Test
    fun knownProductIsSavedWithItsDetails() {
        // The title, specs and image url are expected from the local server's answer for this
        // EAN-13 code.
        scan("4006381333931", BarcodeFormat.EAN_13)
        val product = histories().single()
        assertEquals(QRType.PRODUCT.type, product.type)
        assertEquals("Fineliner pen, black", product.title)
        assertEquals("Colour: black; Tip: 0.4 mm", product.specs)
        assertEquals("https://images.example/4006381333931.jpg", product.url)
    }

    @Test
    fun unknownProductIsSavedByItsText() {
        // A code the server does not know is kept as TEXT with an empty title.
        scan("9780201379624", BarcodeFormat.EAN_13)
        assertEquals(QRType.TEXT.type, histories().single().type)
        assertEquals("", histories().single().title)
    }

    @Test
    fun beepAndVibrationFollowTheSettingsSwitches() {
        val vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java))
        scan("hello")
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        assertEquals(200L, vibrator.milliseconds)
        val settings = launch(SettingsActivity::class.java)
        settings.findViewById<View>(R.id.scBeep).performClick()
        settings.findViewById<View>(R.id.scVibration).performClick()
        ShadowToneGenerator.reset()
        ShadowVibrator.reset()
        scan("world")
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())
        assertEquals(0L, vibrator.milliseconds)
    }

    /** Closes the offer, which asks for the camera, and gives the answer. */
    private fun answerCameraRequest(answer: Int): MainActivity {
        // Closing the offer triggers the camera request; the grant is recorded before the result
        // is delivered, so a permission check agrees with the answer.
        val main = startMain()
        offer(main)!!.requireView().findViewById<View>(R.id.ivClose).performClick()
        val request = shadowOf(main).lastRequestedPermission
        if (answer == PackageManager.PERMISSION_GRANTED) grantCamera()
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
        return main
    }

    @Test
    fun grantedCameraPermissionStartsTheScanner() {
        assertNotNull(camera(answerCameraRequest(PackageManager.PERMISSION_GRANTED)))
    }

    @Test
    fun deniedCameraPermissionLeavesTheScannerStopped() {
        assertNull(camera(answerCameraRequest(PackageManager.PERMISSION_DENIED)))
    }

    @Test
    fun flashButtonTogglesTheTorchAcrossScanRestarts() {
        grantCamera()
        // Built without launch, so it is not in the harness's list and has to be destroyed at the
        // end.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.ivFlash).performClick()
        assertTrue(camera(main)!!.isTorchOn)
        // A full stop and restart: the torch must come back on, since setFlash stored the flag
        // that each new subscription applies.
        controller.pause().stop().restart().resume()
        assertTrue(camera(main)!!.isTorchOn)
        main.findViewById<View>(R.id.ivFlash).performClick()
        assertFalse(camera(main)!!.isTorchOn)
        controller.pause().stop().destroy()
    }
}
