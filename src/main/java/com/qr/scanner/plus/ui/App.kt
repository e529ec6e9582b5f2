/*
 * Application setup that opens Realm, analytics and the purchase client, loads the stored
 * settings, then fetches a remote config and announces the result on RxBus. Subscription state
 * lives in the companion and is written from asynchronous sources: the purchaser-info callback and
 * PurchaseEvents on RxBus. The config request runs on the io scheduler and is handled on the main
 * thread, where only fields the server sent replace the defaults. On success or failure,
 * onConfigEnded then publishes a ConnectEvent and either a permission request or the subscription
 * offer.
 */
package com.qr.scanner.plus.ui

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings.Secure

import com.google.firebase.analytics.FirebaseAnalytics
import com.qr.scanner.plus.data.api.ConfigResult
import com.qr.scanner.plus.data.api.QRConfigApi
import com.qr.scanner.plus.ui.settings.Settings
import com.qr.scanner.plus.ui.settings.SettingsManager
import com.qr.scanner.plus.util.AskPermissionEvent
import com.qr.scanner.plus.util.ConnectEvent
import com.qr.scanner.plus.util.PurchaseEvent
import com.qr.scanner.plus.util.RxBus
import com.qr.scanner.plus.util.ShowSubscriptionEvent
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.util.Locale

class App : Application() {

    companion object {
        lateinit var appContext: Context
        lateinit var firebaseAnalytics: FirebaseAnalytics

        /**
         * Set from the premium entitlement when purchaser info arrives, and set to true by any
         * purchased PurchaseEvent.
         */
        var subscribed: Boolean = false
        var IAPs: Offerings? = null
        var debugIAP: Boolean = false

        // Texts and switches of the subscription offer; the remote config overrides them.
        var configmTitle: String = ""
        var configmButton1: String = ""
        var configmButton2: String = ""
        var configrTitle: String = ""
        var configmHide: Int = 0
        var configCDelay: Float = 0f
        var configSurvey: Int = -1
        var configIAPCollect: Boolean = false

        fun isSubscribed(): Boolean = subscribed
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        // Realm.init must run before the getDefaultInstance call below.
        Realm.init(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        Purchases.configure(this, "")
        SettingsManager.settings = Realm.getDefaultInstance().where(Settings::class.java).findFirst()

        Purchases.sharedInstance.getOfferings { IAPs = it }
        Purchases.sharedInstance.getPurchaserInfo { subscribed = it.entitlements["premium"]?.isActive == true }
        // Events with isPurchased false are dropped, so they do not change the flag.
        RxBus.listen(PurchaseEvent::class.java).filter { it.isPurchased }.subscribe { subscribed = true }

        loadConfig()
    }

    @SuppressLint("HardwareIds", "CheckResult")
    private fun loadConfig() {
        // ANDROID_ID can be null, so an empty id is sent instead.
        val deviceId = Secure.getString(contentResolver, Secure.ANDROID_ID) ?: ""
        QRConfigApi.qrConfigService.get(packageName, deviceId, Locale.getDefault().language)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ config ->
                config.data?.let { applyConfig(it) }
                // A reply without data still counts as connected, and the defaults stay.
                onConfigEnded(true)
            }, {
                onConfigEnded(false)
            })
    }

    /**
     * Each field replaces its default only when non-null; for example, a reply with only mTitle
     * set changes configmTitle and leaves configSurvey at -1.
     */
    private fun applyConfig(config: ConfigResult) {
        config.mTitle?.let { configmTitle = it }
        config.mButton1?.let { configmButton1 = it }
        config.mButton2?.let { configmButton2 = it }
        config.rTitle?.let { configrTitle = it }
        config.mHide?.let { configmHide = it }
        config.cDelay?.let { configCDelay = it.toFloat() }
        config.survey?.let { configSurvey = it }
        config.IAPCollect?.let { configIAPCollect = it }
    }

    private fun onConfigEnded(isConnected: Boolean) {
        RxBus.publish(ConnectEvent(isConnected))
        // isSubscribed reads whatever value the purchaser-info callback or a PurchaseEvent has set
        // by this moment.
        if (isSubscribed()) {
            RxBus.publish(AskPermissionEvent(true))
        } else {
            RxBus.publish(ShowSubscriptionEvent())
        }
    }
}
