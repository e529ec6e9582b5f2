/*
 * Robolectric tests of the first start. MainActivity, opened by startMain, shows the subscription
 * offer with its prices, and each test follows where closing it, an unpaid purchase, a paid one or
 * the rating prompt leads. Unless a test sets PaidPurchases, Purchases is the stub whose purchases
 * end as a user cancel.
 */
package com.qr.scanner.plus

import android.Manifest
import android.view.View
import android.widget.TextView
import com.qr.scanner.plus.ui.App
import com.qr.scanner.plus.ui.main.MainActivity
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StartTest : AppHarness() {

    /**
     * Reads a text view inside the offer; the !! fails the test when no offer is showing.
     */
    private fun text(main: MainActivity, id: Int) = offer(main)!!.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun startLoadsConfigHidesProgressAndOffersSubscription() {
        val main = startMain()
        assertEquals(View.GONE, main.findViewById<View>(R.id.progressLayout).visibility)
        assertEquals("Unlock QR Scanner Plus", text(main, R.id.tvTitle))
        // These prices are the ones the stub's offerings carry.
        assertEquals("1 month for $2.99", text(main, R.id.tvSubscribeMonth))
        assertEquals("1 year for $19.99", text(main, R.id.tvSubscribeYear))
        assertEquals(View.VISIBLE, offer(main)!!.requireView().findViewById<View>(R.id.clSubscriptionMonth).visibility)
    }

    @Test
    fun closingTheOfferAsksForTheCamera() {
        val main = startMain()
        offer(main)!!.requireView().findViewById<View>(R.id.ivClose).performClick()
        idle()
        assertNull(offer(main))
        // Closing the offer requests exactly one permission, the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun unpaidPurchaseIsCancelledAndOffersTheRatingPrompt() {
        val main = startMain()
        offer(main)!!.requireView().findViewById<View>(R.id.clSubscriptionMonth).performClick()
        idle()
        // The stub's cancelled purchase leaves no subscription and opens the rating prompt.
        assertFalse(App.isSubscribed())
        val prompt = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Enjoying the app? Rate it and get Plus for free.", shadowOf(prompt).message)
    }

    @Test
    fun approvingTheRatingPromptOpensTheStoreAndMakesASubscriber() {
        val main = startMain()
        offer(main)!!.requireView().findViewById<View>(R.id.clSubscriptionYear).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Approving the prompt opens the store page for this app's package and counts as a
        // subscription.
        assertEquals("market://details?id=com.qr.scanner.plus", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(App.isSubscribed())
    }

    @Test
    fun ratingWithoutAStoreAppShowsAToastAndClosesTheOffer() {
        val main = startMain()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity handles an intent, so the store link fails in this test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        offer(main)!!.requireView().findViewById<View>(R.id.clSubscriptionMonth).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The expected toast text begins with a space.
        assertEquals(" unable to find", ShadowToast.getTextOfLatestToast())
        assertNull(offer(main))
        assertFalse(App.isSubscribed())
    }

    @Test
    fun paidPurchaseMakesASubscriberAndClosesTheOffer() {
        val main = startMain()
        // PaidPurchases replaces the stub before the click, so this purchase succeeds.
        Purchases.sharedInstance = PaidPurchases()
        offer(main)!!.requireView().findViewById<View>(R.id.clSubscriptionMonth).performClick()
        idle()
        assertTrue(App.isSubscribed())
        assertNull(offer(main))
    }
}
