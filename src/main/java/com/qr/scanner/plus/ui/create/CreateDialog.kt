/*
 * Bottom sheet that collects the text for one new code. newInstance puts the type in the fragment
 * arguments under "type". onViewCreated then runs init, which sets the title, description and hint
 * for that type and wires the buttons. Create rejects an empty field; otherwise it hands the type
 * and text to createDialogListener and dismisses. Cancel only dismisses.
 */
package com.qr.scanner.plus.ui.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.qr.scanner.plus.R
import com.qr.scanner.plus.ui.base.BaseBottomSheetFragment
import com.qr.scanner.plus.util.QRType

class CreateDialog : BaseBottomSheetFragment() {

    companion object {
        /**
         * Storing the type in arguments rather than in a field lets it survive the system
         * recreating the fragment.
         */
        fun newInstance(type: Int): CreateDialog {
            val createDialog = CreateDialog()
            val bundle = Bundle()
            bundle.putInt("type", type)
            createDialog.arguments = bundle
            return createDialog
        }
    }

    /**
     * Set by whoever shows the dialog and not kept in arguments, so a recreated instance starts
     * with null, and Create then only dismisses.
     */
    var createDialogListener: CreateDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The super result is discarded; attachToRoot is false because the fragment framework adds
        // the returned view itself.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init has to wait until now because every lookup in it goes through requireView(), which
        // throws before the view exists.
        init()
    }

    private fun init() {
        // Bundle.getInt yields 0 for a missing key, and the safe call yields null without
        // arguments. A value that matches no branch leaves the layout's own texts. SMS and PHONE
        // share the phone-number prompt and hint.
        when (arguments?.getInt("type")) {
            QRType.SMS.type -> {
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.sms)
                requireView().findViewById<TextView>(R.id.tvDesc).text = getString(R.string.enter_phone_number)
                requireView().findViewById<AppCompatEditText>(R.id.etCode).hint = getString(R.string.hint_phone_number)
            }
            QRType.EMAIL.type -> {
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.e_mail)
                requireView().findViewById<TextView>(R.id.tvDesc).text = getString(R.string.enter_email)
                requireView().findViewById<AppCompatEditText>(R.id.etCode).hint = getString(R.string.hint_email)
            }
            QRType.PHONE.type -> {
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.phone)
                requireView().findViewById<TextView>(R.id.tvDesc).text = getString(R.string.enter_phone_number)
                requireView().findViewById<AppCompatEditText>(R.id.etCode).hint = getString(R.string.hint_phone_number)
            }
            QRType.TEXT.type -> {
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.text)
                requireView().findViewById<TextView>(R.id.tvDesc).text = getString(R.string.enter_text)
                requireView().findViewById<AppCompatEditText>(R.id.etCode).hint = getString(R.string.hint_text)
            }
            QRType.WEBSITE.type -> {
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.website)
                requireView().findViewById<TextView>(R.id.tvDesc).text = getString(R.string.enter_website)
                requireView().findViewById<AppCompatEditText>(R.id.etCode).hint = getString(R.string.hint_website)
            }
            QRType.BARCODE.type -> {
                requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.barcode)
                requireView().findViewById<TextView>(R.id.tvDesc).text = getString(R.string.enter_barcode)
                requireView().findViewById<AppCompatEditText>(R.id.etCode).hint = getString(R.string.hint_barcode)
            }
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tvCreate).setOnClickListener {
            // Only an empty string is rejected; a field holding just spaces passes isEmpty and is
            // sent as it is.
            if (requireView().findViewById<AppCompatEditText>(R.id.etCode).text.toString().isEmpty()) {
                requireView().findViewById<AppCompatEditText>(R.id.etCode).error = getString(R.string.required)
            } else {
                // The -1 fallback applies only when arguments is null. The listener runs before
                // dismiss, while the view and its text still exist.
                createDialogListener?.onCreated(arguments?.getInt("type") ?: -1, requireView().findViewById<AppCompatEditText>(R.id.etCode).text.toString())
                dismiss()
            }
        }
    }

    interface CreateDialogListener {
        fun onCreated(type: Int, code: String)
    }
}
