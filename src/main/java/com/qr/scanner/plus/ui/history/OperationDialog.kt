/*
 * Shows a bottom sheet of actions for one scanned code. newInstance stores the type and code in
 * the fragment arguments, and init reads them back once the view exists. Based on the type, init
 * reveals at most one type-specific action and its divider. Every action forwards the code to
 * operationDialogListener and then dismisses the sheet. Cancel only dismisses.
 */
package com.qr.scanner.plus.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qr.scanner.plus.R
import com.qr.scanner.plus.ui.base.BaseBottomSheetFragment
import com.qr.scanner.plus.util.QRType
import com.qr.scanner.plus.util.visible

class OperationDialog : BaseBottomSheetFragment() {
    /**
     * This is optional and is set by the caller. When it is null, action taps still dismiss the
     * sheet but nobody is notified.
     */
    var operationDialogListener: OperationDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The return value of super is discarded. The sheet's content is always the inflated
        // dialog_operation layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_operation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs here, not in onCreateView, because it reads the fragment's view, which is only
        // available after onCreateView has returned.
        init()
    }

    private fun init() {
        // Without arguments, type is null and matches no branch, so no type-specific action is
        // revealed.
        val type = arguments?.getInt("type")
        when (type) {
            // Each branch reveals one action and its divider; for example, a WEBSITE code shows
            // tvOpenWebPage and line3. PRODUCT, BARCODE and any other value have no branch here.
            QRType.WEBSITE.type -> {
                view!!.findViewById<TextView>(R.id.tvOpenWebPage).visible()
                view!!.findViewById<View>(R.id.line3).visible()
            }
            QRType.EMAIL.type -> {
                view!!.findViewById<TextView>(R.id.tvSendMail).visible()
                view!!.findViewById<View>(R.id.line4).visible()
            }
            QRType.SMS.type -> {
                view!!.findViewById<TextView>(R.id.tvSendSms).visible()
                view!!.findViewById<View>(R.id.line5).visible()
            }
            QRType.TEXT.type -> {
                view!!.findViewById<TextView>(R.id.tvShowText).visible()
                view!!.findViewById<View>(R.id.line6).visible()
            }
            QRType.PHONE.type -> {
                view!!.findViewById<TextView>(R.id.tvCall).visible()
                view!!.findViewById<View>(R.id.line7).visible()
            }
        }

        // Click handlers are attached to every action view, including those not revealed above.
        // Which actions a user can reach therefore depends only on the visibility set by the when
        // block.
        view!!.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }

        view!!.findViewById<TextView>(R.id.tvShowCode).setOnClickListener {
            // Missing arguments fall back to type -1 and an empty code. The other actions use the
            // same empty-code fallback.
            operationDialogListener?.onShowCode(
                arguments?.getInt("type") ?: -1,
                arguments?.getString("code") ?: ""
            )
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvOpenWebPage).setOnClickListener {
            operationDialogListener?.onOpenWebPage(arguments?.getString("code") ?: "")
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvSendMail).setOnClickListener {
            operationDialogListener?.onSendEmail(arguments?.getString("code") ?: "")
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvSendSms).setOnClickListener {
            operationDialogListener?.onSendSMS(arguments?.getString("code") ?: "")
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvShowText).setOnClickListener {
            operationDialogListener?.onShowText(arguments?.getString("code") ?: "")
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tvCall).setOnClickListener {
            operationDialogListener?.onCall(arguments?.getString("code") ?: "")
            dismiss()
        }

        // Share, like Show code and Cancel, gets no visibility change here, so whether it appears
        // is decided by the layout alone.
        view!!.findViewById<TextView>(R.id.tvShare).setOnClickListener {
            operationDialogListener?.onShare(arguments?.getString("code") ?: "")
            dismiss()
        }
    }

    /**
     * These are the host callbacks, one per action. Each receives the raw scanned code, and
     * onShowCode also receives the type.
     */
    interface OperationDialogListener {
        fun onCall(code: String)
        fun onShowCode(type: Int, code: String)
        fun onOpenWebPage(code: String)
        fun onSendEmail(code: String)
        fun onSendSMS(code: String)
        fun onShowText(code: String)
        fun onShare(code: String)
    }

    companion object {
        /**
         * Puts type and code into the arguments bundle under the keys that init reads. An
         * OperationDialog built with the plain constructor has no arguments, so every action would
         * receive the fallback values.
         */
        fun newInstance(type: Int, code: String): OperationDialog {
            val operationDialog = OperationDialog()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("code", code)
            operationDialog.arguments = bundle
            return operationDialog
        }
    }
}
