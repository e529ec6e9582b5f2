/*
 * A camera screen that decodes the first barcode it sees, stores it in the history database and
 * then opens the history screen. `initialize` wires the toolbar buttons and subscribes to three
 * bus events: connection, show subscription, and ask permission. `onStart` starts the scanner, and
 * `onStop` disposes the scanner and any pending permission request. Any barcode that is not a QR
 * code is looked up through the repository while a progress overlay is shown. A QR code is wrapped
 * in a local result with no lookup. The bus subscriptions live until `onDestroy`, so they outlast
 * stop/start cycles.
 */
package com.qr.scanner.plus.ui.main

import android.Manifest
import android.content.Intent

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import com.qr.scanner.plus.R
import com.qr.scanner.plus.data.api.ApiModel
import com.qr.scanner.plus.data.api.Result
import com.qr.scanner.plus.data.repository.QRScannerRepository
import com.qr.scanner.plus.ui.App
import com.qr.scanner.plus.ui.base.BaseActivity
import com.qr.scanner.plus.ui.create.CreateActivity
import com.qr.scanner.plus.ui.history.HistoryActivity
import com.qr.scanner.plus.ui.settings.SettingsActivity
import com.qr.scanner.plus.ui.settings.SettingsManager
import com.qr.scanner.plus.ui.subscription.SubscriptionDialogFragment
import com.qr.scanner.plus.ui.subscription.SubscriptionManager
import com.qr.scanner.plus.util.AskPermissionEvent
import com.qr.scanner.plus.util.ConnectEvent
import com.qr.scanner.plus.util.RxBus
import com.qr.scanner.plus.util.ShowSubscriptionEvent
import com.qr.scanner.plus.util.gone
import com.qr.scanner.plus.util.showSubscriptionDialogFragment
import com.qr.scanner.plus.util.visible
import com.qr.scanner.plus.view.BarcodeView
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.restorePurchasesWith
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class MainActivity : BaseActivity(), SubscriptionDialogFragment.SubscriptionDialogListener {

    /**
     * This is built once per activity instance and is reused by every `startPermission` call.
     */
    private val rxPermissions = RxPermissions(this)
    /**
     * The flash state lives here so that `startScanner` can reapply it each time the scanner
     * restarts in `onStart`.
     */
    private var isFlashOn = false
    /**
     * These `lateinit` disposables are assigned only in `initialize`, and `onDestroy` reads them.
     * If `initialize` has not run, `onDestroy` throws `UninitializedPropertyAccessException`.
     */
    private lateinit var connectDisposable: Disposable
    private lateinit var askPermissionDisposable: Disposable
    private var permissionDisposable: Disposable? = null
    private var barcodeDisposable: Disposable? = null
    private lateinit var showSubscriptionDisposable: Disposable
    /**
     * This holds the last decoded barcode. It is set inside the scan pipeline and read by
     * `onDecoded` to build the history record.
     */
    var barcode: Barcode? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun onSubscriptionMonth() {
        SubscriptionManager.buySubscriptionMonthly(this)
    }

    override fun onSubscriptionYear() {
        SubscriptionManager.buySubscriptionYearly(this)
    }

    override fun onSubscriptionRestore() {
        Purchases.sharedInstance.restorePurchasesWith { }
    }

    /**
     * Closing the subscription dialog falls through to the camera permission request.
     */
    override fun onSubscriptionClosed() {
        startPermission()
    }

    override fun initialize() {
        findViewById<AppCompatImageView>(R.id.ivFlash).setOnClickListener {
            switchFlash()
        }
        findViewById<AppCompatImageView>(R.id.ivHistory).setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.ivSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.ivCreate).setOnClickListener {
            startActivity(Intent(this, CreateActivity::class.java))
        }

        // A connection event only hides the progress overlay that a product lookup shows.
        connectDisposable = RxBus.listen(ConnectEvent::class.java).subscribe {
            findViewById<ConstraintLayout>(R.id.progressLayout).gone()
        }

        showSubscriptionDisposable = RxBus.listen(ShowSubscriptionEvent::class.java).subscribe {
            showSubscriptionDialogFragment(this)
        }

        askPermissionDisposable = RxBus.listen(AskPermissionEvent::class.java).subscribe {
            startPermission()
        }
    }

    private fun startPermission() {
        // The request is made only when the permission is not yet granted, so an already granted
        // permission does nothing here. Granting starts the scanner, and refusing disposes it.
        if (!rxPermissions.isGranted(Manifest.permission.CAMERA)) {
            permissionDisposable = rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted) {
                            startScanner()
                        } else {
                            stopScanner()
                        }
                    }
        }
    }

    private fun switchFlash() {
        // The toggle is applied to the live view right away and also kept for later scanner
        // restarts.
        isFlashOn = !isFlashOn
        findViewById<BarcodeView>(R.id.barcodeView).setFlash(isFlashOn)
    }

    private fun startScanner() {
        // `firstOrError` takes a single barcode per start. After one decode the stream ends, and
        // scanning resumes only when `startScanner` is called again.
        barcodeDisposable = findViewById<BarcodeView>(R.id.barcodeView)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setFlash(isFlashOn)
                .setAutoFocus(true)
                .setVibration(SettingsManager.isOpenVibration())
                .setBeepSound(SettingsManager.isOpenBeep())
                .drawOverlay()
                .observable
                .firstOrError()
                .flatMap { barcode ->
                    this.barcode = barcode
                    // Any format other than `QR_CODE` goes to the network lookup, with the overlay
                    // shown on the UI thread because this block may run off it.
                    if (barcode.format != Barcode.QR_CODE) {
                        runOnUiThread {
                            findViewById<ConstraintLayout>(R.id.progressLayout).visible()
                        }
                        // A failed lookup saves the code without product details, as an unknown one.
                        QRScannerRepository.search(barcode.displayValue).onErrorReturnItem(ApiModel(null))
                    } else {
                        // QR codes skip the network. The decoded text is wrapped in a `Result`
                        // whose remaining fields are empty strings or 0.
                        Single.just(ApiModel(Result(barcode.displayValue, "", "", 0, "", "")))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // This hides the overlay shown for a lookup. It also runs for QR codes, where
                    // the overlay was never shown.
                    runOnUiThread {
                        findViewById<ConstraintLayout>(R.id.progressLayout).gone()
                    }
                    // `it.result` is null when the lookup failed and was replaced by
                    // `ApiModel(null)`. In that case the code is saved without product details.
                    onDecoded(it.result)
                }, {

                })

    }

    fun onDecoded(result: Result?) {
        // Realm's `createObject` needs an open write transaction, so the save runs inside one. If
        // `barcode` is null nothing is saved, but the history screen still opens.
        realm.executeTransaction { transactionRealm ->
            barcode?.let { MainManager.saveHistory(transactionRealm, it, result) }
        }
        startActivity(Intent(this, HistoryActivity::class.java))
    }

    override fun onStart() {
        super.onStart()
        // The permission request happens only for subscribers, while `startScanner` runs on every
        // start.
        if (App.isSubscribed())
            startPermission()
        startScanner()
    }

    override fun onStop() {
        super.onStop()
        // Disposing both here ends the scan stream and any pending permission request while the
        // activity is not visible.
        stopPermission()
        stopScanner()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopListenConnect()
        if (!showSubscriptionDisposable.isDisposed)
            showSubscriptionDisposable.dispose()
        if (!askPermissionDisposable.isDisposed)
            askPermissionDisposable.dispose()

    }

    private fun stopScanner() {
        barcodeDisposable?.dispose()
    }

    private fun stopPermission() {
        permissionDisposable?.dispose()
    }

    private fun stopListenConnect() {
        if (!connectDisposable.isDisposed)
            connectDisposable.dispose()
    }
}
