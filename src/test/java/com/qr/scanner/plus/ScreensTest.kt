/*
 * Robolectric tests that click through the create, settings, history and main screens and check
 * what lands in Realm, what the switches read back as, and which intent each click starts. Clicks
 * go through click, which calls idle() afterwards. Started intents are read one at a time through
 * started, so each check sees the intent of the click just made.
 */
package com.qr.scanner.plus

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.qr.scanner.plus.ui.create.CreateActivity
import com.qr.scanner.plus.ui.create.CreateDialog
import com.qr.scanner.plus.ui.history.HistoryActivity
import com.qr.scanner.plus.ui.main.MainActivity
import com.qr.scanner.plus.ui.settings.Settings
import com.qr.scanner.plus.ui.settings.SettingsActivity
import com.qr.scanner.plus.ui.settings.SettingsManager
import com.qr.scanner.plus.util.QRType
import com.revenuecat.purchases.Purchases
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ScreensTest : AppHarness() {

    /**
     * Returns what performClick returns, and calls idle() only after the click has been made.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle() }
    /**
     * Robolectric's nextStartedActivity hands back the oldest started intent not yet read and
     * drops it from the queue, or gives null when none is left, so repeated calls never see the
     * same intent twice.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun createNeedsASubscriptionThenSavesEachTypeAndOpensHistory() {
        val create = launch(CreateActivity::class.java)
        click(create, R.id.cvText)
        // Without a subscription, the first card click shows the offer; the !! fails the test if
        // no offer is showing.
        val offer = offer(create)!!.requireView()
        assertTrue(restoreAsksTheStore(offer))
        // From here on purchases succeed, so buying the monthly plan closes the offer and lets the
        // cards open their sheets.
        Purchases.sharedInstance = PaidPurchases()
        offer.findViewById<View>(R.id.clSubscriptionMonth).performClick()
        idle()
        assertNull(offer(create))
        mapOf(R.id.cvWebsite to QRType.WEBSITE, R.id.cvText to QRType.TEXT, R.id.cvPhone to QRType.PHONE,
            R.id.cvEmail to QRType.EMAIL, R.id.cvSms to QRType.SMS, R.id.cvBarcode to QRType.BARCODE).forEach { (card, type) ->
            click(create, card)
            val sheet = (create.supportFragmentManager.findFragmentByTag(CreateDialog::class.java.name) as CreateDialog).requireView()
            val code = sheet.findViewById<EditText>(R.id.etCode)
            // Both the refused save and the accepted one are measured against this count.
            val saved = histories().size
            sheet.findViewById<View>(R.id.tvCreate).performClick()
            // With an empty code, the sheet shows the required error and stores nothing.
            assertEquals(create.getString(R.string.required), code.error)
            assertEquals(saved, histories().size)
            code.setText("value $type")
            sheet.findViewById<View>(R.id.tvCreate).performClick()
            idle()
            // Type, value and count are compared as one list, so a failure shows all three; the
            // new entry must also be the last one.
            assertEquals(listOf(type.type, "value $type", saved + 1), histories().let { listOf(it.last().type, it.last().value, it.size) })
            // Each accepted save starts HistoryActivity.
            assertEquals(HistoryActivity::class.java.name, started(create).component!!.className)
        }
    }

    @Test
    fun switchesAreStoredOnceReadBackAndShownAgain() {
        val settings = launch(SettingsActivity::class.java)
        // Each switch is clicked once and must then read false, so both start out on.
        click(settings, R.id.scBeep)
        click(settings, R.id.scVibration)
        val stored = Realm.getDefaultInstance().where(Settings::class.java).findAll()
        // Two changes still leave exactly one Settings row, so both switches write to the same
        // stored object rather than adding rows.
        assertEquals(1, stored.size)
        assertEquals(listOf(false, false), listOf(stored[0].isOpenBeep, stored[0].isOpenVibration))
        assertEquals(listOf(false, false), listOf(SettingsManager.isOpenBeep(), SettingsManager.isOpenVibration()))
        val again = launch(SettingsActivity::class.java)
        assertFalse(again.findViewById<SwitchCompat>(R.id.scBeep).isChecked)
        assertFalse(again.findViewById<SwitchCompat>(R.id.scVibration).isChecked)
    }

    @Test
    fun clearHistoryDeletesEveryEntry() {
        addHistory(QRType.TEXT, "a")
        addHistory(QRType.WEBSITE, "https://example.com")
        click(launch(SettingsActivity::class.java), R.id.clClearHistory)
        // The entries go only after the positive button of the latest dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(histories().isEmpty())
    }

    @Test
    fun linksOpenTermsPrivacyAndContact() {
        val settings = launch(SettingsActivity::class.java)
        mapOf(R.id.clTerms to "terms-of-use", R.id.clPrivacy to "privacy-policy").forEach { (link, page) ->
            click(settings, link)
            assertEquals(listOf(Intent.ACTION_VIEW, "http://app-pages.example/$page"), started(settings).let { listOf(it.action, it.dataString) })
        }
        click(settings, R.id.clContact)
        val contact = started(settings)
        // Contact goes through a chooser whose wrapped intent is a mailto: with one address in
        // EXTRA_EMAIL; single() fails on zero or several.
        assertEquals(Intent.ACTION_CHOOSER, contact.action)
        assertEquals(listOf("mailto:", "info@contact.example"), contact.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.let { listOf(it.dataString, it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single()) })
    }

    @Test
    fun bottomBarsOpenTheirScreens() {
        val history = HistoryActivity::class.java
        val create = CreateActivity::class.java
        val scan = MainActivity::class.java
        // Each screen maps the icons checked on it to the activity each one should start.
        mapOf(
            scan to mapOf(R.id.ivHistory to history, R.id.ivCreate to create, R.id.ivSettings to SettingsActivity::class.java),
            history to mapOf(R.id.ivCreate to create, R.id.ivScan to scan),
            create to mapOf(R.id.ivHistory to history, R.id.ivScan to scan),
            SettingsActivity::class.java to mapOf(R.id.ivHistory to history, R.id.ivCreate to create, R.id.ivScan to scan)
        ).forEach { (screen, icons) ->
            val activity = launch(screen)
            // Each icon click is matched against the next started intent, in the map's order.
            icons.forEach { (icon, target) -> click(activity, icon); assertEquals(target.name, started(activity).component!!.className) }
        }
    }
}
