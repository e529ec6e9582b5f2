/*
 * Drives HistoryActivity over History rows seeded in Realm and checks the paged list, per-type
 * action sheets, drawn codes, product details, deletion and the subscription offer. Helpers
 * address rows by adapter position, open a row's OperationDialog by tapping it, and find sheets by
 * their class-name tag. They idle the main looper after each click so that dialogs and fragment
 * transactions settle before assertions. buy switches the store to PaidPurchases and taps the
 * monthly option on the open offer.
 */
package com.qr.scanner.plus

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.qr.scanner.plus.ui.history.CodeDialog
import com.qr.scanner.plus.ui.history.HistoryActivity
import com.qr.scanner.plus.ui.history.OperationDialog
import com.qr.scanner.plus.ui.history.ProductDialog
import com.qr.scanner.plus.util.QRType
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class HistoryTest : AppHarness() {

    private fun history() = launch(HistoryActivity::class.java).also { idle() }
    private fun list(h: HistoryActivity) = h.findViewById<RecyclerView>(R.id.rvHistory)
    /**
     * Fails through !! when the position has no bound view holder.
     */
    private fun row(h: HistoryActivity, i: Int) = list(h).findViewHolderForAdapterPosition(i)!!.itemView
    private fun desc(h: HistoryActivity, i: Int) = row(h, i).findViewById<TextView>(R.id.tvDesc).text.toString()
    private fun loadMore(h: HistoryActivity) = h.findViewById<View>(R.id.cvLoadMore).visibility
    /**
     * requireView throws if the sheet has no view yet.
     */
    private fun sheet(h: HistoryActivity, type: Class<*>) = (h.supportFragmentManager.findFragmentByTag(type.name) as DialogFragment).requireView()
    private fun tap(h: HistoryActivity, i: Int) = row(h, i).performClick().let { idle(); sheet(h, OperationDialog::class.java) }
    private fun click(v: View, id: Int) = v.findViewById<View>(id).performClick().also { idle() }
    /**
     * Taps the positive button of the most recent AlertDialog, then idles.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }

    private fun buy(h: HistoryActivity) {
        Purchases.sharedInstance = PaidPurchases()
        click(offer(h)!!.requireView(), R.id.clSubscriptionMonth)
        // The offer must close after the paid purchase.
        assertNull(offer(h))
    }

    /** Adds the entry, opens History and taps the action on its sheet. */
    private fun act(type: QRType, value: String, action: Int): HistoryActivity {
        addHistory(type, value)
        // Index 0 is the entry just added, since rows are listed newest first.
        return history().also { click(tap(it, 0), action) }
    }

    private fun decode(v: View) = (v.findViewById<ImageView>(R.id.ivCode).drawable as BitmapDrawable).bitmap.let {
        val pixels = IntArray(it.width * it.height).also { p -> it.getPixels(p, 0, it.width, 0, 0, it.width, it.height) }
        MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(it.width, it.height, pixels))))
    }

    @Test
    fun nonSubscriberSeesThreeNewestAndLoadMoreUntilAPaidPurchase() {
        (1..5).forEach { addHistory(QRType.TEXT, "entry $it") }
        val h = history()
        assertEquals(listOf("entry 5", "entry 4", "entry 3"), (0 until list(h).adapter!!.itemCount).map { desc(h, it) })
        assertEquals(View.VISIBLE, loadMore(h))
        // cvLoadMore opens the offer, which buy then expects to find.
        click(h.window.decorView, R.id.cvLoadMore)
        buy(h)
        assertEquals(5, list(h).adapter!!.itemCount)
        // After buying, all five rows show and the card hides.
        assertEquals(View.GONE, loadMore(h))
    }

    @Test
    fun websiteEntryOffersItsPage() {
        addHistory(QRType.WEBSITE, "https://example.com")
        val h = history()
        val sheet = tap(h, 0)
        // A website sheet shows the open-page action and hides the call action.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.tvOpenWebPage, R.id.tvCall).map { sheet.findViewById<View>(it).visibility })
        click(sheet, R.id.tvOpenWebPage)
        val intent = shadowOf(h).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com", intent.dataString)
    }

    @Test
    fun otherTypesActions() {
        val mail = shadowOf(act(QRType.EMAIL, "a@b.example", R.id.tvSendMail)).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        // The mail chooser wraps an intent with data mailto: and the address as the single
        // EXTRA_EMAIL entry.
        assertEquals(listOf("mailto:", "a@b.example"), mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.let { listOf(it.dataString, it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single()) })
        assertEquals("sms:+4912345", shadowOf(act(QRType.SMS, "+4912345", R.id.tvSendSms)).nextStartedActivity.dataString)
        assertEquals("tel:+4967890", shadowOf(act(QRType.PHONE, "+4967890", R.id.tvCall)).nextStartedActivity.dataString)
        // Show text opens an AlertDialog whose message is the entry value.
        act(QRType.TEXT, "hello", R.id.tvShowText)
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        val share = shadowOf(act(QRType.TEXT, "shared", R.id.tvShare)).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("shared", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun codeSheetDrawsPrefixedQrCodeOrCode128() {
        addHistory(QRType.BARCODE, "12345678")
        addHistory(QRType.SMS, "+4912345")
        // Rows are newest first, so index 0 is the SMS entry and index 1 the barcode.
        val h = history()
        click(tap(h, 0), R.id.tvShowCode)
        // SMS values are expected as a QR code with an SMSTO: prefix.
        assertEquals("SMSTO:+4912345", decode(sheet(h, CodeDialog::class.java)).text)
        click(tap(h, 1), R.id.tvShowCode)
        // Barcode values are expected to be drawn as CODE_128.
        assertEquals("CODE_128 12345678", decode(sheet(h, CodeDialog::class.java)).let { "${it.barcodeFormat} ${it.text}" })
        // A barcode value with non-ASCII letters should yield the code_not_created toast; a fresh
        // History is launched so that it lists the new row.
        addHistory(QRType.BARCODE, "Grüße")
        click(tap(history(), 0), R.id.tvShowCode)
        assertEquals(h.getString(R.string.code_not_created), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun productDetailsNeedASubscription() {
        addHistory(QRType.PRODUCT, "4006381333931", "Fineliner pen, black")
        histories().single().apply { specs = "Tip: 0.4 mm"; description = "A pen" }
        val h = history()
        // The first tap, made without a subscription, must open the offer, because buy reads
        // offer(h) with !!.
        click(row(h, 0), R.id.tvProduct)
        buy(h)
        click(row(h, 0), R.id.tvProduct)
        val sheet = sheet(h, ProductDialog::class.java)
        assertEquals(listOf("Fineliner pen, black", "Tip: 0.4 mm", "A pen"),
            listOf(R.id.tvTitle, R.id.tvSpecs, R.id.tvDesc).map { sheet.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun notFoundProductRowOpensNothingAfterAFoundOneWasDeleted() {
        addHistory(QRType.PRODUCT, "4006381333932")
        addHistory(QRType.PRODUCT, "4006381333931", "Fineliner pen, black")
        val h = history()
        // The found product is newest, so it is row 0 and gets deleted; the not-found one then
        // moves to row 0, and tapping it must not open the offer.
        row(h, 0).performLongClick()
        confirm()
        click(row(h, 0), R.id.tvProduct)
        assertNull(offer(h))
    }

    @Test
    fun longPressAndConfirmDeletesTheEntry() {
        addHistory(QRType.TEXT, "keep")
        addHistory(QRType.TEXT, "drop")
        val h = history()
        row(h, 0).performLongClick()
        confirm()
        // Both Realm and the adapter must lose the row.
        assertEquals(listOf("keep"), histories().map { it.value })
        assertEquals(1, list(h).adapter!!.itemCount)
        assertEquals("keep", desc(h, 0))
    }

    @Test
    fun deletingTheLastEntryHidesLoadMore() {
        addHistory(QRType.TEXT, "only")
        val h = history()
        // With one entry the load-more card still shows; deleting that entry hides it.
        assertEquals(View.VISIBLE, loadMore(h))
        row(h, 0).performLongClick()
        confirm()
        assertEquals(View.GONE, loadMore(h))
    }

    @Test
    fun restoreOnTheOfferAsksTheStore() {
        addHistory(QRType.TEXT, "a")
        val h = history()
        click(h.window.decorView, R.id.cvLoadMore)
        // Restore on the offer opened from load more must query purchaser info.
        assertTrue(restoreAsksTheStore(offer(h)!!.requireView()))
    }
}
