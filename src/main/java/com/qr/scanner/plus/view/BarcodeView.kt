/*
 * The observable is cold: every subscription builds its own BarcodeDetector and CameraSource from
 * the options held at that moment, and cameraSource is non-null only while one is active. The
 * fluent setters just record options, so facing and autofocus apply at the next subscription;
 * setFlash alone also reaches a running camera. Each detection fires the beep or vibration before
 * the first barcode is emitted, and the optional scan frame is drawn in onDraw.
 */
package com.qr.scanner.plus.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Vibrator
import android.util.AttributeSet
import android.view.View

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import io.reactivex.Observable

/**
 * The scanner: subscribing to observable starts the camera and emits each code it decodes;
 * disposing stops the camera.
 */
class BarcodeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var facing = CameraSource.CAMERA_FACING_BACK
    private var isFlashOn = false
    private var isAutoFocus = false
    private var isVibration = false
    private var isBeepSound = false
    private var isOverlay = false
    var cameraSource: CameraSource? = null
        private set

    private val overlayPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
    }

    val observable: Observable<Barcode> = Observable.create { emitter ->
        val detector = BarcodeDetector.Builder(context).build()
        detector.setProcessor(Detector.Processor { detections ->
            if (detections.detectedItems.size() > 0) {
                onDecoded()
                emitter.onNext(detections.detectedItems.valueAt(0))
            }
        })
        val camera = CameraSource.Builder(context, detector)
            .setFacing(facing)
            .setAutoFocusEnabled(isAutoFocus)
            .build()
        camera.setTorch(isFlashOn)
        // ScanTest checks this field to tell whether the scanner runs.
        cameraSource = camera.start()
        // Runs on dispose: stops the camera and clears cameraSource so the next subscription
        // starts fresh.
        emitter.setCancellable {
            camera.stop()
            cameraSource = null
        }
    }

    fun setFacing(facing: Int) = apply { this.facing = facing }

    /**
     * Without a running camera only the flag changes; it is applied at the next subscription.
     */
    fun setFlash(isFlashOn: Boolean) = apply {
        this.isFlashOn = isFlashOn
        cameraSource?.setTorch(isFlashOn)
    }

    fun setAutoFocus(isAutoFocus: Boolean) = apply { this.isAutoFocus = isAutoFocus }

    fun setVibration(isVibration: Boolean) = apply { this.isVibration = isVibration }

    fun setBeepSound(isBeepSound: Boolean) = apply { this.isBeepSound = isBeepSound }

    fun drawOverlay() = apply {
        isOverlay = true
        postInvalidate()
    }

    private fun onDecoded() {
        if (isBeepSound) {
            ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
                .startTone(ToneGenerator.TONE_PROP_BEEP, FEEDBACK_MS)
        }
        if (isVibration) {
            context.getSystemService(Vibrator::class.java)?.vibrate(FEEDBACK_MS.toLong())
        }
    }

    /**
     * The scan frame: a square in the middle of the preview.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isOverlay) {
            // The square's side is two thirds of the shorter edge. For a 900x1600 view, half is
            // 300, giving the rectangle from (150, 500) to (750, 1100).
            val half = minOf(width, height) / 3f
            canvas.drawRect(width / 2f - half, height / 2f - half, width / 2f + half, height / 2f + half, overlayPaint)
        }
    }

    private companion object {
        /**
         * Used for both the tone length and the vibration time.
         */
        const val FEEDBACK_MS = 200
    }
}
