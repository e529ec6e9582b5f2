/*
 * Extension helpers on View, AppCompatActivity and AppCompatImageView for showing or hiding views,
 * launching system intents, and building alert dialogs. Other helpers show the app's
 * DialogFragments through the activity's supportFragmentManager. Each dialog is tagged with its
 * class name, so it can be found by tag. The intent helpers call startActivity directly, so they
 * need a resolvable target on the device.
 */
package com.qr.scanner.plus.util

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.qr.scanner.plus.R
import com.qr.scanner.plus.ui.create.CreateDialog
import com.qr.scanner.plus.ui.history.CodeDialog
import com.qr.scanner.plus.ui.history.OperationDialog
import com.qr.scanner.plus.ui.history.ProductDialog
import com.qr.scanner.plus.ui.subscription.SubscriptionDialogFragment
import com.squareup.picasso.Picasso

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * GONE removes the view from layout, unlike INVISIBLE, which keeps its space.
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * The reified type parameter lets T::class.java be read at runtime to build an explicit intent.
 */
private inline fun <reified T : Any> AppCompatActivity.startActivity() {
    startActivity(Intent(this, T::class.java))
}

fun AppCompatActivity.stopActivity() {
    finish()
}

fun AppCompatActivity.openWebPage(url: String) {
    val intent = Intent(Intent.ACTION_VIEW)
    // Uri.parse does not validate the string, so the url must include a scheme for ACTION_VIEW to
    // resolve.
    intent.data = Uri.parse(url)
    startActivity(intent)
}

fun AppCompatActivity.sendSMS(sms: String) {
    // The "sms:" scheme prefixes the given number, so the text is read as the recipient.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("sms:$sms")))
}

fun AppCompatActivity.callPhoneNumber(phoneNumber: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tel:$phoneNumber")))
}

fun AppCompatActivity.openContactPage() {
    // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps. The recipient comes
    // from EXTRA_EMAIL, which must be an array.
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse("mailto:")
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@contact.example"))
    startActivity(Intent.createChooser(intent, getString(R.string.send_email)))
}

fun AppCompatActivity.sendEmail(email: String) {
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse("mailto:")
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    startActivity(Intent.createChooser(intent, getString(R.string.send_email)))
}

/**
 * Shows the text in an Info dialog whose single OK button has no listener and only dismisses it.
 */
fun AppCompatActivity.showText(text: String) {
    val builder =
        AlertDialog.Builder(this)
    builder.setTitle(getString(R.string.info))
    builder.setMessage(text)
    builder.setNeutralButton(getString(R.string.ok), null)
    builder.show()
}

/**
 * Only the Yes button triggers delegate. No has a null listener and just dismisses the dialog.
 */
fun AppCompatActivity.showAlertDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    delegate: DialogInterface.OnClickListener
) {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(getString(title))
    builder.setMessage(getString(message))
    builder.setPositiveButton(getString(R.string.yes), delegate)
    builder.setNegativeButton(getString(R.string.no), null)
    builder.show()
}

/**
 * Applies block only when the receiver is non-null. For example, 5.runIfNotNull { it * 2 } gives
 * 10, while a null receiver gives null without calling block.
 */
fun <T, R> T?.runIfNotNull(block: (T) -> R): R? =
    if (this == null) null else block(this)

fun AppCompatActivity.showCreateDialog(
    type: Int,
    createDialogListener: CreateDialog.CreateDialogListener
) {
    val fragment = CreateDialog.newInstance(type)
    // The listener is set on the fragment instance after newInstance, not passed through its
    // arguments.
    fragment.createDialogListener = createDialogListener
    fragment.show(supportFragmentManager, CreateDialog::class.java.name)
}

fun AppCompatActivity.showOperationDialog(
    type: Int, code: String,
    operationDialogListener: OperationDialog.OperationDialogListener
) {
    val fragment = OperationDialog.newInstance(type, code)
    fragment.operationDialogListener = operationDialogListener
    fragment.show(supportFragmentManager, OperationDialog::class.java.name)
}

fun AppCompatActivity.showCodeDialog(type: Int, code: String) {
    CodeDialog.newInstance(type, code)
        .show(supportFragmentManager, CodeDialog::class.java.name)
}

fun AppCompatActivity.showProductDialog(title: String, specs: String, description: String, url: String) {
    ProductDialog.newInstance(title, specs, description, url)
        .show(supportFragmentManager, ProductDialog::class.java.name)
}

fun AppCompatActivity.showShareDialog(code: String) {
    // A plain-text ACTION_SEND with the code as EXTRA_TEXT lets any sharing app receive it.
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, code)
        type = "text/plain"
    }
    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
}

fun AppCompatImageView.load(url: String) {
    // Picasso loads the image asynchronously and sets it on this view when it arrives.
    Picasso.get().load(url).into(this)
}

fun AppCompatActivity.showSubscriptionDialogFragment(subscriptionDialogListener: SubscriptionDialogFragment.SubscriptionDialogListener) {
    SubscriptionDialogFragment().apply {
        // Not cancelable, so back presses and outside touches do not dismiss the dialog. The user
        // has to leave through the dialog's own controls.
        isCancelable = false
        this.subscriptionDialogListener = subscriptionDialogListener
    }.show(supportFragmentManager, SubscriptionDialogFragment::class.java.name)
}
