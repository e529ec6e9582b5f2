/*
 * Shows the create screen, where each card picks a code type and, if App.isSubscribed() is true at
 * tap time, opens the create dialog for that type. Otherwise the card opens the subscription
 * dialog. The activity listens to both dialogs: text entered in the create dialog returns through
 * onCreated, is stored in Realm as a history entry by CreateManager, and is followed by a move to
 * the history screen. The subscription dialog's buttons are passed on to SubscriptionManager or to
 * the purchase restore call.
 */
package com.qr.scanner.plus.ui.create

import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.qr.scanner.plus.R
import com.qr.scanner.plus.ui.App
import com.qr.scanner.plus.ui.base.BaseActivity
import com.qr.scanner.plus.ui.history.HistoryActivity
import com.qr.scanner.plus.ui.main.MainActivity
import com.qr.scanner.plus.ui.subscription.SubscriptionDialogFragment
import com.qr.scanner.plus.ui.subscription.SubscriptionManager
import com.qr.scanner.plus.util.QRType
import com.qr.scanner.plus.util.showCreateDialog
import com.qr.scanner.plus.util.showSubscriptionDialogFragment
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.restorePurchasesWith

class CreateActivity : BaseActivity(), CreateDialog.CreateDialogListener,
    SubscriptionDialogFragment.SubscriptionDialogListener {

    override fun getLayoutId(): Int = R.layout.activity_create

    /**
     * Sets up the click handlers; the history and scan icons are not gated by subscription and
     * only start their activities.
     */
    override fun initialize() {
        findViewById<AppCompatImageView>(R.id.ivHistory).setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivScan).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }

        // Creating codes is only available to subscribers; others get the subscription dialog
        findViewById<CardView>(R.id.cvBarcode).setOnClickListener {
            if (App.isSubscribed()) {
                // This activity is passed in, and because it implements CreateDialogListener it
                // can receive the entered code through onCreated.
                showCreateDialog(QRType.BARCODE.type, this)
            } else {
                showSubscriptionDialogFragment(this)
            }
        }
        findViewById<CardView>(R.id.cvEmail).setOnClickListener {
            if (App.isSubscribed()) {
                showCreateDialog(QRType.EMAIL.type, this)
            } else {
                showSubscriptionDialogFragment(this)
            }
        }
        findViewById<CardView>(R.id.cvPhone).setOnClickListener {
            if (App.isSubscribed()) {
                showCreateDialog(QRType.PHONE.type, this)
            } else {
                showSubscriptionDialogFragment(this)
            }
        }
        findViewById<CardView>(R.id.cvSms).setOnClickListener {
            if (App.isSubscribed()) {
                showCreateDialog(QRType.SMS.type, this)
            } else {
                showSubscriptionDialogFragment(this)
            }
        }
        findViewById<CardView>(R.id.cvText).setOnClickListener {
            if (App.isSubscribed()) {
                showCreateDialog(QRType.TEXT.type, this)
            } else {
                showSubscriptionDialogFragment(this)
            }
        }
        findViewById<CardView>(R.id.cvWebsite).setOnClickListener {
            if (App.isSubscribed()) {
                showCreateDialog(QRType.WEBSITE.type, this)
            } else {
                showSubscriptionDialogFragment(this)
            }
        }
    }

    /**
     * Saving inside executeTransaction puts the createObject call in saveHistory into a write
     * transaction, which commits on return and is cancelled if it throws; the history screen opens
     * only after that call returns.
     */
    override fun onCreated(type: Int, code: String) {
        getRealm().executeTransaction { realm ->
            CreateManager.saveHistory(realm, code, type)
        }
        startActivity(Intent(this, HistoryActivity::class.java))
    }

    override fun onSubscriptionRestore() {
        // The empty lambda ignores the restored customer info, so nothing on this screen changes
        // after a restore.
        Purchases.sharedInstance.restorePurchasesWith { }
    }

    override fun onSubscriptionMonth() {
        SubscriptionManager.buySubscriptionMonthly(this)
    }

    override fun onSubscriptionYear() {
        SubscriptionManager.buySubscriptionYearly(this)
    }

    override fun onSubscriptionClosed() {
    }
}
