/*
 * Lists saved history entries and routes actions on them. initialize subscribes to purchase
 * events, wires the navigation buttons and builds the adapter from HistoryManager, passing the
 * subscription flag each time it queries. A tap opens the operation dialog, whose callbacks below
 * forward to util helpers; a long press confirms, then deletes inside a Realm transaction.
 * refreshHistories reloads the list and sets the load-more card's visibility; it runs on resume,
 * after a delete and on each PurchaseEvent, and the event subscription is disposed in onDestroy.
 */
package com.qr.scanner.plus.ui.history

import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qr.scanner.plus.R
import com.qr.scanner.plus.ui.App
import com.qr.scanner.plus.ui.base.BaseActivity
import com.qr.scanner.plus.ui.create.CreateActivity
import com.qr.scanner.plus.ui.main.MainActivity
import com.qr.scanner.plus.ui.subscription.SubscriptionDialogFragment
import com.qr.scanner.plus.ui.subscription.SubscriptionManager
import com.qr.scanner.plus.util.BottomPaddingDecoration
import com.qr.scanner.plus.util.PurchaseEvent
import com.qr.scanner.plus.util.RxBus
import com.qr.scanner.plus.util.callPhoneNumber
import com.qr.scanner.plus.util.gone
import com.qr.scanner.plus.util.openWebPage
import com.qr.scanner.plus.util.sendEmail
import com.qr.scanner.plus.util.sendSMS
import com.qr.scanner.plus.util.showAlertDialog
import com.qr.scanner.plus.util.showCodeDialog
import com.qr.scanner.plus.util.showOperationDialog
import com.qr.scanner.plus.util.showProductDialog
import com.qr.scanner.plus.util.showShareDialog
import com.qr.scanner.plus.util.showSubscriptionDialogFragment
import com.qr.scanner.plus.util.showText
import com.qr.scanner.plus.util.visible
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.restorePurchasesWith

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity : BaseActivity(), OperationDialog.OperationDialogListener, HistoryAdapter.HistoryAdapterListener, SubscriptionDialogFragment.SubscriptionDialogListener {
    // Assigned in initialize; refreshHistories reads it, so it must be set before any refresh
    // runs.
    private lateinit var historyAdapter: HistoryAdapter
    // Holds the RxBus subscription from startListenPurchase so onDestroy can dispose it.
    private lateinit var purchaseDisposable: Disposable
    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    override fun initialize() {
        startListenPurchase()
        ivCreate.setOnClickListener {
            startActivity(Intent(this, CreateActivity::class.java))
        }
        ivScan.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // The list depends on subscription state, so refreshHistories repeats this query with the
        // current flag rather than reusing this result.
        historyAdapter = HistoryAdapter(HistoryManager.getHistories(getRealm(), App.isSubscribed()), this)
        rvHistory.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvHistory.setHasFixedSize(true)
        rvHistory.addItemDecoration(BottomPaddingDecoration())
        rvHistory.adapter = historyAdapter
        historyAdapter.setOnClickListener {
            // Passes the entry's type and value; the dialog reports the chosen action through the
            // OperationDialogListener methods below.
            showOperationDialog(it.type, it.value, this)
        }
        historyAdapter.setOnLongClickListener { history ->
            showAlertDialog(R.string.warning, R.string.are_you_sure_delete) { _, _ ->
                getRealm().executeTransaction {
                    HistoryManager.deleteHistory(history)
                    refreshHistories()
                }
            }
        }
        // Applied once at setup, so a later subscription does not move the constraint until the
        // screen is built again.
        setRecyclerViewConstraint()
        cvLoadMore.setOnClickListener {
            showSubscriptionDialogFragment(this)
        }
    }

    private fun setRecyclerViewConstraint() {
        if (App.isSubscribed()) {
            val layoutParams = rvHistory.layoutParams as ConstraintLayout.LayoutParams
            // Subscribers get the list anchored to the bottom of clHistory; for others the
            // constraint from the inflated layout stays.
            layoutParams.bottomToBottom = clHistory.id
            // Changing the params object in place does not trigger a layout pass by itself.
            rvHistory.requestLayout()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes changes made while this screen was hidden show up on
        // return.
        refreshHistories()
    }

    fun refreshHistories() {
        historyAdapter.refresh(HistoryManager.getHistories(getRealm(), App.isSubscribed()))
        // Runs after the adapter refresh, so the emptiness check sees the new list.
        checkLoadMoreButtonVisibility()
    }

    private fun checkLoadMoreButtonVisibility() {
        // Example: an unsubscribed user with three entries sees the card; a subscriber, or an
        // empty list, hides it.
        if (!historyAdapter.isEmpty() && !App.isSubscribed()) {
            cvLoadMore.visible()
        } else {
            cvLoadMore.gone()
        }
    }

    override fun onShare(code: String) {
        showShareDialog(code)
    }

    override fun onOpenWebPage(code: String) {
        openWebPage(code)
    }

    override fun onSendEmail(code: String) {
        sendEmail(code)
    }

    override fun onSendSMS(code: String) {
        sendSMS(code)
    }

    override fun onShowText(code: String) {
        showText(code)
    }

    override fun onCall(code: String) {
        callPhoneNumber(code)
    }

    override fun onShowCode(type: Int, code: String) {
        showCodeDialog(type, code)
    }

    override fun onSubscriptionClosed() {

    }

    // Product details are for subscribers; anyone else gets the subscription dialog instead.
    override fun showProductDialog(history: History) {
        if (App.isSubscribed()) {
            showProductDialog(history.title, history.specs, history.description, history.url)
        } else {
            showSubscriptionDialogFragment(this)
        }
    }

    override fun onSubscriptionMonth() {
        SubscriptionManager.buySubscriptionMonthly(this)
    }

    override fun onSubscriptionYear() {
        SubscriptionManager.buySubscriptionYearly(this)
    }

    override fun onSubscriptionRestore() {
        // The completion handler is empty; any list update comes through the PurchaseEvent
        // listener.
        Purchases.sharedInstance.restorePurchasesWith { }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the bus from calling refreshHistories on an activity that is gone.
        stopListenPurchase()
    }

    private fun stopListenPurchase() {
        if (!purchaseDisposable.isDisposed) {
            purchaseDisposable.dispose()
        }
    }

    private fun startListenPurchase() {
        // Each PurchaseEvent reloads the list and the load-more card, since both depend on
        // subscription state.
        purchaseDisposable = RxBus.listen(PurchaseEvent::class.java).subscribe {
            refreshHistories()
        }
    }
}
