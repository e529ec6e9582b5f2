/*
 * Yes/no dialog whose title and message travel in the fragment arguments and whose answer goes to
 * an optional listener.
 */
package com.qr.scanner.plus.ui.base

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.qr.scanner.plus.R

/**
 * Shows a message with a yes and a no button and tells the listener which one was tapped.
 */
class QRAlertDialog : DialogFragment() {

    interface QRDialogListener {
        fun onQRDialogApproved()
        fun onQRDialogDismissed()
    }

    /**
     * Held only in this field, so a dialog the system recreates has no listener until setListener
     * runs again; with none, either button just closes the dialog.
     */
    private var listener: QRDialogListener? = null

    fun setListener(listener: QRDialogListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString("title"))
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(R.string.yes) { _, _ -> listener?.onQRDialogApproved() }
            .setNegativeButton(R.string.no) { _, _ -> listener?.onQRDialogDismissed() }
            .create()

    companion object {
        // Use this factory: onCreateDialog calls requireArguments, which throws for an instance
        // built without them.
        fun newInstance(title: String, message: String): QRAlertDialog {
            val dialog = QRAlertDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            dialog.arguments = bundle
            return dialog
        }
    }
}
