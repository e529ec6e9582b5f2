/*
 * Shows the settings screen: the bottom icons open the history, create and scan screens, and the
 * rows open the terms and privacy pages, the contact page and a clear-history prompt. The beep and
 * vibration switches start from SettingsManager, and on any toggle changeSettings writes both
 * switch states to the stored Settings inside one Realm transaction.
 */
package com.qr.scanner.plus.ui.settings

import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.qr.scanner.plus.R
import com.qr.scanner.plus.ui.base.BaseActivity
import com.qr.scanner.plus.ui.create.CreateActivity
import com.qr.scanner.plus.ui.history.HistoryActivity
import com.qr.scanner.plus.ui.main.MainActivity
import com.qr.scanner.plus.util.openContactPage
import com.qr.scanner.plus.util.openWebPage
import com.qr.scanner.plus.util.showAlertDialog

class SettingsActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun initialize() {
        findViewById<AppCompatImageView>(R.id.ivHistory).setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivCreate).setOnClickListener {
            startActivity(Intent(this, CreateActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivScan).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
        findViewById<ConstraintLayout>(R.id.clTerms).setOnClickListener {
            openWebPage("http://app-pages.example/terms-of-use")
        }
        findViewById<ConstraintLayout>(R.id.clPrivacy).setOnClickListener {
            openWebPage("http://app-pages.example/privacy-policy")
        }
        findViewById<ConstraintLayout>(R.id.clContact).setOnClickListener {
            openContactPage()
        }
        findViewById<ConstraintLayout>(R.id.clClearHistory).setOnClickListener {
            showClearHistoryDialog()
        }
        // The stored value is set before the listener is attached, so filling the switch here does
        // not trigger a write.
        findViewById<SwitchCompat>(R.id.scBeep).apply {
            isChecked = SettingsManager.isOpenBeep()
            setOnCheckedChangeListener { _, _ -> changeSettings() }
        }
        findViewById<SwitchCompat>(R.id.scVibration).apply {
            isChecked = SettingsManager.isOpenVibration()
            setOnCheckedChangeListener { _, _ -> changeSettings() }
        }
    }

    private fun showClearHistoryDialog() {
        // The callback deletes every History object inside a write transaction, as Realm requires
        // for deletes.
        showAlertDialog(R.string.warning, R.string.are_you_sure_clear_history) { _, _ ->
            getRealm().executeTransaction { realm -> SettingsManager.clearHistory(realm) }
        }
    }

    /**
     * Both switches are read on each call, so toggling either one saves the current state of the
     * pair.
     */
    private fun changeSettings() {
        getRealm().executeTransaction { realm ->
            SettingsManager.run {
                // With no Settings held yet, createSettings makes one in this transaction and
                // stores it in SettingsManager, so the next toggle updates that object instead of
                // creating another.
                settings
                    ?.apply {
                        isOpenVibration = findViewById<SwitchCompat>(R.id.scVibration).isChecked
                        isOpenBeep = findViewById<SwitchCompat>(R.id.scBeep).isChecked
                    }
                    ?: createSettings(realm)?.apply {
                        isOpenVibration = findViewById<SwitchCompat>(R.id.scVibration).isChecked
                    }?.apply {
                        isOpenBeep = findViewById<SwitchCompat>(R.id.scBeep).isChecked
                    }
            }
        }
    }
}
