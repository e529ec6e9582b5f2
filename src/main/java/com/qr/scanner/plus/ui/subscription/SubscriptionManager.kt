/*
 * Runs the monthly and yearly subscription purchases through the RevenueCat shared Purchases
 * instance. Each entry point logs the tap to Firebase and Amplitude, starts the purchase for one
 * package of the current offering, and reports the result on RxBus as a PurchaseEvent. Before
 * calling either method, App.IAPs and its current offering must already be loaded. Otherwise the
 * non-null assertions throw a NullPointerException before any purchase starts.
 */
package com.qr.scanner.plus.ui.subscription

import android.app.Activity
import android.os.Bundle
import com.amplitude.api.Amplitude
import com.qr.scanner.plus.ui.App
import com.qr.scanner.plus.util.PurchaseEvent
import com.qr.scanner.plus.util.RxBus
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.purchasePackageWith
import org.json.JSONObject

object SubscriptionManager {

    /**
     * Logs the tap first, so it is recorded even if the purchase flow never returns.
     */
    fun buySubscriptionMonthly(activity: Activity) {
        val params = Bundle()
        params.putString("action", "tapMonthlyPackage")
        App.firebaseAnalytics.logEvent("Subscription", params)
        Amplitude.getInstance().logEvent("Subscription", JSONObject("{action: 'tapMonthlyPackage'}"))
        // The third positional lambda is the error callback, and it runs for every purchase error,
        // including a user cancel. It publishes PurchaseEvent with a second argument of true and
        // logs the cancel action.
        Purchases.sharedInstance.purchasePackageWith(
            activity,
            App.IAPs?.current!!.monthly!!,
            { _, _ ->
                RxBus.publish(PurchaseEvent(false, true))
                val paramsOnerror = Bundle()
                paramsOnerror.putString("action", "cancelMonthlyPackage")
                App.firebaseAnalytics.logEvent("Subscription", paramsOnerror)
                Amplitude.getInstance()
                    .logEvent("Subscription", JSONObject("{action: 'cancelMonthlyPackage'}"))
            },
            onSuccess = { _, purchaserInfo: PurchaserInfo ->
                val entitlement = purchaserInfo.entitlements["premium"]
                if (entitlement?.isActive == true) {
                    // ecommerce_purchase is sent with no parameters, and only when
                    // App.configIAPCollect is set. The IAP event below is logged on every active
                    // entitlement.
                    if (App.configIAPCollect) {
                        App.firebaseAnalytics.logEvent(
                            "ecommerce_purchase", null
                        )
                    }
                    val params = Bundle()
                    params.putString("package", "monthly")
                    App.firebaseAnalytics.logEvent("IAP", params)
                    // org.json accepts the unquoted keys and single-quoted values in this string.
                    Amplitude.getInstance().logEvent("IAP", JSONObject("{success: true, package: 'monthly'}"))
                    RxBus.publish(PurchaseEvent(true))
                }
            }
        )
    }
    /**
     * Same flow as the monthly purchase, but it buys the annual package and logs yearly action
     * names.
     */
    fun buySubscriptionYearly(activity: Activity) {
        val params = Bundle()
        params.putString("action", "tapYearlyPackage")
        App.firebaseAnalytics.logEvent("Subscription", params)
        Amplitude.getInstance().logEvent("Subscription", JSONObject("{action: 'tapYearlyPackage'}"))
        // An error from this call means no premium flag is published. Listeners only see
        // PurchaseEvent with a second argument of true.
        Purchases.sharedInstance.purchasePackageWith(
            activity,
            App.IAPs?.current!!.annual!!,
            { _, _ ->
                RxBus.publish(PurchaseEvent(false, true))
                val paramsOnerror = Bundle()
                paramsOnerror.putString("action", "cancelYearlyPackage")
                App.firebaseAnalytics.logEvent("Subscription", paramsOnerror)
                Amplitude.getInstance()
                    .logEvent("Subscription", JSONObject("{action: 'cancelYearlyPackage'}"))
            },
            onSuccess = { _, purchaserInfo: PurchaserInfo ->
                val entitlement = purchaserInfo.entitlements["premium"]
                if (entitlement?.isActive == true) {

                    if (App.configIAPCollect) {
                        App.firebaseAnalytics.logEvent(
                            "ecommerce_purchase", null
                        )
                    }

                    val params = Bundle()
                    params.putString("package", "yearly")
                    App.firebaseAnalytics.logEvent("IAP", params)
                    Amplitude.getInstance().logEvent("IAP", JSONObject("{success: true, package: 'yearly'}"))
                    RxBus.publish(PurchaseEvent(true))
                }
            }
        )
    }
}
