// Stand-in for Google Play services' barcode API (com.google.android.gms.vision.barcode), which no
// registry here serves; decoding hands on to ZXing.
package com.google.android.gms.vision.barcode

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class Barcode(@JvmField val format: Int, @JvmField val rawValue: String, @JvmField val displayValue: String) {
    companion object {
        const val CODE_128 = 1
        const val EAN_13 = 32
        const val EAN_8 = 64
        const val QR_CODE = 256
        const val UPC_A = 512
        const val UPC_E = 1024
    }
}

class BarcodeDetector private constructor() : Detector<Barcode>() {

    /**
     * The codes found in the frame: none, or the one ZXing reads.
     */
    override fun detect(frame: Frame): SparseArray<Barcode> {
        val bitmap = frame.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val detected = SparseArray<Barcode>()
        try {
            val result = MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
                mapOf(DecodeHintType.TRY_HARDER to true)
            )
            // At most one code, keyed 0, is reported per frame, whereas the Play services detector
            // can report several; displayValue is the same text as rawValue here.
            detected.put(0, Barcode(FORMATS[result.barcodeFormat] ?: UNKNOWN_FORMAT, result.text, result.text))
        } catch (e: NotFoundException) {
        }
        return detected
    }

    class Builder(context: Context) {
        fun build() = BarcodeDetector()
    }

    private companion object {
        const val UNKNOWN_FORMAT = -1
        val FORMATS = mapOf(
            BarcodeFormat.QR_CODE to Barcode.QR_CODE,
            BarcodeFormat.CODE_128 to Barcode.CODE_128,
            BarcodeFormat.EAN_13 to Barcode.EAN_13,
            BarcodeFormat.EAN_8 to Barcode.EAN_8,
            BarcodeFormat.UPC_A to Barcode.UPC_A,
            BarcodeFormat.UPC_E to Barcode.UPC_E
        )
    }
}
