/*
 * Shows a subscription offer whose texts, hidden options and close-icon position come from App
 * config fields, and passes the user's choices to a SubscriptionDialogListener. onFragmentStarted
 * fills the views, wires the clicks and subscribes to PurchaseEvent on RxBus. A completed purchase
 * closes the dialog, while a cancelled one may open a QRAlertDialog prompt through rPlus.
 * Approving that prompt opens the store page and sets launchedMarket, so onResume closes the
 * dialog once the user comes back.
 */
package com.qr.scanner.plus.ui.subscription

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.amplitude.api.Amplitude
import com.qr.scanner.plus.R
import com.qr.scanner.plus.ui.App
import com.qr.scanner.plus.ui.base.BaseDialogFragment
import com.qr.scanner.plus.ui.base.QRAlertDialog
import com.qr.scanner.plus.util.PurchaseEvent
import com.qr.scanner.plus.util.RxBus
import com.qr.scanner.plus.util.gone

import io.reactivex.disposables.Disposable

import kotlin.random.Random

import org.json.JSONObject

class SubscriptionDialogFragment() : BaseDialogFragment(), QRAlertDialog.QRDialogListener {

    /**
     * The month, year and restore callbacks leave the dialog open, so the host decides whether to
     * dismiss it.
     */
    interface SubscriptionDialogListener {
        fun onSubscriptionClosed()
        fun onSubscriptionMonth()
        fun onSubscriptionYear()
        fun onSubscriptionRestore()
    }

    var subscriptionDialogListener: SubscriptionDialogListener? = null

    /**
     * Assigned in onFragmentStarted and disposed in onDestroyView, so the view must be started
     * before it is destroyed, or the lateinit access throws.
     */
    private lateinit var purchaseDisposable: Disposable
    /**
     * Set only after the store activity has started, and read in onResume.
     */
    var launchedMarket: Boolean = false

    private fun goRPlus() {
        val bundle = Bundle()
        bundle.putString("action", "do")
        App.firebaseAnalytics.logEvent("rPlus", bundle)
        Amplitude.getInstance().logEvent("rPlus", JSONObject("{action: 'do'}"))

        // The market scheme targets this app's own store listing. If no activity handles it, the
        // catch shows a toast, dismisses the dialog and reports the close.
        val uri = Uri.parse("market://details?id=" + context!!.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        try {
            startActivity(goToMarket)
            launchedMarket = true
            App.subscribed = true
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                context!!,
                " unable to find",
                Toast.LENGTH_LONG
            ).show()
            dismiss()
            subscriptionDialogListener?.onSubscriptionClosed()
        }

    }

    fun rPlus() {
        val bundle = Bundle()
        bundle.putString("action", "show")
        App.firebaseAnalytics.logEvent("rPlus", bundle)
        Amplitude.getInstance().logEvent("rPlus", JSONObject("{action: 'show'}"))

        // This fragment is the prompt's listener, so approving the prompt reaches goRPlus and
        // dismissing it does nothing.
        val update = QRAlertDialog.newInstance("", App.configrTitle)
        update.setListener(this)
        val ftu = fragmentManager!!.beginTransaction()
        update.show(ftu, "dialog")
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_subscription
    }

    override fun onFragmentStarted() {
        val bundle = Bundle()
        bundle.putString("action", "show")
        App.firebaseAnalytics.logEvent("Subscription", bundle)
        Amplitude.getInstance().logEvent(
            "Subscription",
            JSONObject("{action: 'show'}")
        )

        // Config texts replace the layout defaults only when non-empty, and this happens before
        // the price substitution, so a configured text can carry the "#0" placeholder.
        if (App.configmButton1.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvSubscribeMonth).text = App.configmButton1
        if (App.configmButton2.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvSubscribeYear).text = App.configmButton2
        if (!App.debugIAP) {
            // "#0" in the button text is the placeholder for the store price
            requireView().findViewById<TextView>(R.id.tvSubscribeMonth).text =
                requireView().findViewById<TextView>(R.id.tvSubscribeMonth).text.toString()
                    .replace("#0", "${App.IAPs?.current?.monthly?.product?.price}")
            requireView().findViewById<TextView>(R.id.tvSubscribeYear).text =
                requireView().findViewById<TextView>(R.id.tvSubscribeYear).text.toString()
                    .replace("#0", "${App.IAPs?.current?.annual?.product?.price}")
        }

        if (App.configmTitle.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvTitle).text =
            App.configmTitle

        // A configmHide of 1 hides the monthly option and 2 hides the yearly one. Any other value
        // keeps both.
        if (App.configmHide == 1) requireView().findViewById<ConstraintLayout>(R.id.clSubscriptionMonth)
            .gone()
        if (App.configmHide == 2) requireView().findViewById<ConstraintLayout>(R.id.clSubscriptionYear)
            .gone()



        // The close icon's horizontal position is set directly from App.configCDelay.
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).x =
            App.configCDelay
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
            subscriptionDialogListener?.onSubscriptionClosed()
        }
        requireView().findViewById<ConstraintLayout>(R.id.clSubscriptionMonth).setOnClickListener {
            subscriptionDialogListener?.onSubscriptionMonth()
        }
        requireView().findViewById<ConstraintLayout>(R.id.clSubscriptionYear).setOnClickListener {
            subscriptionDialogListener?.onSubscriptionYear()
        }
        requireView().findViewById<TextView>(R.id.tvSubscriptionRestore)
            .setOnClickListener {
                subscriptionDialogListener?.onSubscriptionRestore()
            }

        // On a purchase, the host is told before the dialog is dismissed, which is the reverse of
        // the close-icon order.
        purchaseDisposable = RxBus.listen(PurchaseEvent::class.java).subscribe {
            if (it.isPurchased) {
                subscriptionDialogListener?.onSubscriptionClosed()
                dismiss()
            } else if (it.isCancelled && App.configSurvey != -1) {
                // After a cancelled purchase, show the rating prompt with a chance of 1 in (configSurvey + 1)
                val rand = (0..App.configSurvey).random(Random)
                // With configSurvey 3, rand ranges over 0..3 and the prompt shows only on 0. With
                // configSurvey 0 it always shows.
                if (rand == 0) {
                    Amplitude.getInstance().logEvent("rPlus")
                    rPlus()
                }
            }
        }
    }

    /**
     * A back press or outside touch ends up here, and the host still receives
     * onSubscriptionClosed.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        subscriptionDialogListener?.onSubscriptionClosed()
    }

    override fun onResume() {
        super.onResume()
        if (launchedMarket) {
            // This is posted on every resume while launchedMarket is true. It waits 2000 ms and
            // then dismisses the dialog and reports the close.
            Handler().postDelayed({
                dismiss()
                subscriptionDialogListener?.onSubscriptionClosed()
            }, 2000)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val bundle = Bundle()
        bundle.putString("action", "close")
        App.firebaseAnalytics.logEvent("Subscription", bundle)
        Amplitude.getInstance().logEvent(
            "Subscription",
            JSONObject("{action: 'close'}")
        )
        // Stops purchase events from reaching a fragment whose view is gone.
        purchaseDisposable.dispose()
    }

    /**
     * Declining the prompt leaves the subscription dialog as it is.
     */
    override fun onQRDialogDismissed() {
    }

    override fun onQRDialogApproved() {
        goRPlus()
    }
}
