// Stand-in for RevenueCat's purchases SDK, which no registry here serves. It is a billing stand-in
// and answers unpaid: a purchase ends as a user cancel, and no entitlement is ever active.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context

open class Purchases {

    open fun purchasePackage(
        activity: Activity,
        packageToPurchase: Package,
        onError: (PurchasesError, Boolean) -> Unit,
        onSuccess: (Transaction?, PurchaserInfo) -> Unit
    ) {
        // Every purchase ends as a user cancel here, unlike RevenueCat, which runs the store's
        // billing flow.
        onError(PurchasesError("Purchase was cancelled."), true)
    }

    open fun getPurchaserInfo(onSuccess: (PurchaserInfo) -> Unit) {
        onSuccess(PurchaserInfo(emptyMap()))
    }

    fun getOfferings(onSuccess: (Offerings) -> Unit) {
        // The offerings are fixed here rather than fetched from RevenueCat.
        onSuccess(Offerings(Offering(Package(Product("$2.99")), Package(Product("$19.99")))))
    }

    companion object {
        lateinit var sharedInstance: Purchases

        fun configure(context: Context, apiKey: String): Purchases = Purchases().also { sharedInstance = it }
    }
}

fun Purchases.purchasePackageWith(
    activity: Activity,
    packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (Transaction?, PurchaserInfo) -> Unit
) = purchasePackage(activity, packageToPurchase, onError, onSuccess)

fun Purchases.restorePurchasesWith(onSuccess: (PurchaserInfo) -> Unit) = getPurchaserInfo(onSuccess)

class PurchasesError(val message: String)

class Transaction

class PurchaserInfo(val entitlements: Map<String, EntitlementInfo>)

class EntitlementInfo(val isActive: Boolean)

class Offerings(val current: Offering?)

class Offering(val monthly: Package?, val annual: Package?)

class Package(val product: Product)

class Product(val price: String)
