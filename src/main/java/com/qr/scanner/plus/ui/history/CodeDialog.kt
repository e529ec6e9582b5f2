/*
 * Shows a stored code as an image in a bottom sheet. newInstance packs the type and raw text into
 * the arguments; after the view exists, init reads them, picks a format and any scheme prefix for
 * the type, and createCode encodes the text with ZXing into a bit matrix, turns it into a bitmap
 * and sets it on ivCode. A failed encoding shows a toast instead.
 */
package com.qr.scanner.plus.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.qr.scanner.plus.R
import com.qr.scanner.plus.ui.base.BaseBottomSheetFragment
import com.qr.scanner.plus.util.QRType

class CodeDialog : BaseBottomSheetFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here, not in onCreateView, because createCode finds ivCode through view, which
        // exists only after onCreateView returns.
        init()
    }

    private fun init() {
        // With no arguments type is null and no branch matches, so nothing is drawn; any type not
        // listed below also leaves the image empty.
        val type = arguments?.getInt("type")
        val code = arguments?.getString("code") ?: ""
        when (type) {
            // Barcodes are drawn as CODE_128 at 1024x512, a wide strip, while every other type
            // uses the square 1024x1024 QR default.
            QRType.BARCODE.type -> createCode(code, BarcodeFormat.CODE_128, 1024, 512)
            QRType.PRODUCT.type -> createCode(code)
            QRType.WEBSITE.type -> createCode(code)
            QRType.TEXT.type -> createCode(code)
            // The SMSTO:, TEL: and MAILTO: prefixes make the QR content a message, call or mail
            // action rather than plain text.
            QRType.SMS.type -> createCode("SMSTO:${code}")
            QRType.PHONE.type -> createCode("TEL:${code}")
            QRType.EMAIL.type -> createCode("MAILTO:${code}")
        }
    }

    private fun createCode(code: String, format: BarcodeFormat = BarcodeFormat.QR_CODE, width: Int = 1024, height: Int = 1024) {
        val writer = MultiFormatWriter()
        try {
            val matrix = writer.encode(code, format, width, height)
            val encoder = BarcodeEncoder()
            val bitmap = encoder.createBitmap(matrix)
            view!!.findViewById<AppCompatImageView>(R.id.ivCode).setImageBitmap(bitmap)
        } catch (e: WriterException) {
            Toast.makeText(context, R.string.code_not_created, Toast.LENGTH_LONG).show()
        } catch (e: IllegalArgumentException) {
            Toast.makeText(context, R.string.code_not_created, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        fun newInstance(type: Int, code: String): CodeDialog {
            val codeDialog = CodeDialog()
            val arguments = Bundle()
            arguments.putInt("type", type)
            arguments.putString("code", code)
            codeDialog.arguments = arguments
            return codeDialog
        }
    }
}
