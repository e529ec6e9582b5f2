// Stand-in for Google Play services vision (com.google.android.gms.vision), which no registry here
// serves. The camera is a device: this CameraSource shows the detector a picture file instead,
// named by the system property qr.camera.picture, and keeps the torch on or off as told. Like a
// real camera, it refuses to start without the CAMERA permission.
package com.google.android.gms.vision

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.SparseArray
import java.io.File
import kotlin.concurrent.thread

abstract class Detector<T> {
    private var processor: Processor<T>? = null

    abstract fun detect(frame: Frame): SparseArray<T>

    fun setProcessor(processor: Processor<T>) {
        this.processor = processor
    }

    fun receiveFrame(frame: Frame) {
        processor?.receiveDetections(Detections(detect(frame)))
    }

    fun interface Processor<T> {
        fun receiveDetections(detections: Detections<T>)
    }

    class Detections<T>(val detectedItems: SparseArray<T>)
}

class Frame private constructor(val bitmap: Bitmap) {
    class Builder {
        private lateinit var bitmap: Bitmap

        fun setBitmap(bitmap: Bitmap) = apply { this.bitmap = bitmap }

        fun build() = Frame(bitmap)
    }
}

class CameraSource private constructor(
    private val context: Context,
    private val detector: Detector<*>,
    val cameraFacing: Int,
    val isAutoFocusEnabled: Boolean
) {
    @Volatile
    var isTorchOn = false
        private set

    @Volatile
    private var running = false

    fun setTorch(on: Boolean) {
        isTorchOn = on
    }

    /**
     * Shows the detector the picture, as a preview frame, every tenth of a second until stopped.
     */
    fun start(): CameraSource {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Camera permission not granted")
        }
        running = true
        thread(isDaemon = true, name = "CameraSource") {
            while (running) {
                System.getProperty(PICTURE_PROPERTY)?.let { File(it).readBytes() }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let {
                    detector.receiveFrame(Frame.Builder().setBitmap(it).build())
                }
                Thread.sleep(100)
            }
        }
        return this
    }

    fun stop() {
        running = false
    }

    class Builder(private val context: Context, private val detector: Detector<*>) {
        private var facing = CAMERA_FACING_BACK
        private var autoFocus = false

        fun setFacing(facing: Int) = apply { this.facing = facing }

        fun setAutoFocusEnabled(autoFocus: Boolean) = apply { this.autoFocus = autoFocus }

        fun build() = CameraSource(context, detector, facing, autoFocus)
    }

    companion object {
        const val CAMERA_FACING_BACK = 0
        const val PICTURE_PROPERTY = "qr.camera.picture"
    }
}
