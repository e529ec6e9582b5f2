/*
 * Base for the Robolectric tests. Once per test class it makes sure a local StandInServer runs and
 * points the app at it through the qr.config.url and qr.barcode.url system properties. Activities
 * opened with launch are recorded so that each test ends with them closed, and waitUntil keeps
 * running the main looper while background calls finish. The other helpers seed and read History
 * rows, write a rendered code picture whose path goes into a system property, and replace
 * Purchases.sharedInstance to control store answers.
 */
package com.qr.scanner.plus

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.vision.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.qr.scanner.plus.ui.history.History
import com.qr.scanner.plus.ui.history.HistoryActivity
import com.qr.scanner.plus.ui.main.MainActivity
import com.qr.scanner.plus.ui.subscription.SubscriptionDialogFragment
import com.qr.scanner.plus.util.QRType
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.Transaction
import io.realm.Realm
import java.io.File
import java.io.FileOutputStream
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StandInServer

/**
 * Runs the app under Robolectric against the stand-in server, as the app's start does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    private val controllers = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).also { controllers += it }.setup().get()

    @After
    fun closeActivities() {
        // Newest first, so an activity is closed before those launched earlier.
        controllers.reversed().forEach { it.close() }
        // Clears the picture path so the next test starts without one set.
        System.clearProperty(CameraSource.PICTURE_PROPERTY)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls rather than idling once, because replies arrive on io threads and reach the main
     * looper later; after 10 seconds, check throws IllegalStateException naming what.
     */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting until $what" }
            Thread.sleep(20)
        }
    }

    fun startMain(): MainActivity {
        val main = launch(MainActivity::class.java)
        // The offer counts as shown once the SubscriptionDialogFragment tagged with its class name
        // has a view.
        waitUntil("the offer shows") { offer(main)?.view != null }
        return main
    }

    fun offer(activity: AppCompatActivity) =
        activity.supportFragmentManager.findFragmentByTag(SubscriptionDialogFragment::class.java.name) as SubscriptionDialogFragment?

    fun histories(): List<History> = Realm.getDefaultInstance().where(History::class.java).findAll()

    fun addHistory(type: QRType, value: String, title: String = "") = Realm.getDefaultInstance().executeTransaction {
        it.createObject(History::class.java).apply {
            this.type = type.type
            this.value = value
            this.title = title
        }
    }

    fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    /** Scans the code with the camera permission granted and waits until History opens. */
    fun scan(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE): MainActivity {
        // The permission and the picture are set before the launch, so both are in place when
        // MainActivity starts.
        grantCamera()
        showCamera(text, format)
        val main = launch(MainActivity::class.java)
        // Success means the next activity MainActivity started is HistoryActivity.
        waitUntil("History opens") { shadowOf(main).nextStartedActivity?.component?.className == HistoryActivity::class.java.name }
        return main
    }

    /** Points the camera stand-in at a picture of the code. */
    fun showCamera(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
        // Requests a 400x400 matrix; set modules become opaque black pixels and the others opaque
        // white. toInt is needed because these literals exceed Int and are Longs.
        val matrix = MultiFormatWriter().encode(text, format, 400, 400)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            bitmap.setPixel(x, y, if (matrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
        }
        val file = File.createTempFile("code", ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty(CameraSource.PICTURE_PROPERTY, file.path)
    }

    /** Taps the offer's Restore and tells whether the store was asked. */
    fun restoreAsksTheStore(offer: View): Boolean {
        var asked = false
        // The replacement only records the call and never invokes onSuccess, so the restore flow
        // stops there.
        Purchases.sharedInstance = object : Purchases() {
            override fun getPurchaserInfo(onSuccess: (PurchaserInfo) -> Unit) {
                asked = true
            }
        }
        offer.findViewById<View>(R.id.tvSubscriptionRestore).performClick()
        return asked
    }

    /** The store answers paid: set by tests alone. */
    class PaidPurchases : Purchases() {
        private val paid = PurchaserInfo(mapOf("premium" to EntitlementInfo(true)))

        /**
         * Answers success at once, with an active premium entitlement and no transaction.
         */
        override fun purchasePackage(
            activity: Activity,
            packageToPurchase: Package,
            onError: (PurchasesError, Boolean) -> Unit,
            onSuccess: (Transaction?, PurchaserInfo) -> Unit
        ) = onSuccess(null, paid)
    }

    companion object {
        /**
         * Kept after stopServer, so a server started again reuses the first port and the URLs
         * already in the system properties stay valid.
         */
        private var port = 0
        private var server: StandInServer? = null

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Starts a server only when none runs, so later classes share it; a subclass's own
            // BeforeClass method runs after this one, which is how OfflineTest stops it.
            server = server ?: StandInServer(port).start().also {
                port = it.port
                System.setProperty("qr.config.url", it.configUrl)
                System.setProperty("qr.barcode.url", it.barcodeUrl)
            }
        }

        /**
         * Not annotated; a test class calls it to run without servers.
         */
        fun stopServer() {
            server?.stop()
            server = null
        }
    }
}
