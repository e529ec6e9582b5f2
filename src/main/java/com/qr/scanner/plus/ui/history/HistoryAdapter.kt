/*
 * Shows saved scan records in a RecyclerView, one row per History with an icon picked by type, the
 * scanned value and the date. Product rows also get a label that opens a product dialog through
 * the constructor listener when a title is present, or a grey, inert label when it is not. Row
 * click and long-click handlers are attached once per holder in onCreateViewHolder. At tap time
 * they read the current list and the current listener lambdas, so lists swapped in by refresh and
 * listeners set later are both honoured.
 */
package com.qr.scanner.plus.ui.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qr.scanner.plus.R
import com.qr.scanner.plus.util.QRType
import com.qr.scanner.plus.util.gone
import com.qr.scanner.plus.util.visible
import kotlinx.android.synthetic.main.item_history.view.*

class HistoryAdapter(
    private var histories: List<History>,
    private var historyAdapterListener: HistoryAdapterListener
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {
    // These default to no-op lambdas. The row handlers read these fields when tapped rather than
    // capturing them, so setting a listener after rows exist still works.
    private var clickListener: (History) -> Unit = {}
    private var deleteListener: (History) -> Unit = {}

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bindTo(histories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_history,
                parent,
                false
            )
        ).apply {
            // The record is looked up by the holder's current adapter position at tap time,
            // because a holder is reused for different rows as the list scrolls.
            itemView.setOnClickListener { clickListener(histories[adapterPosition]) }

            itemView.setOnLongClickListener {
                // Returning true marks the long press as consumed, so a normal click does not also
                // fire when the finger lifts.
                deleteListener(histories[adapterPosition]); true
            }
        }
    }

    override fun getItemCount(): Int {
        return histories.size
    }

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindTo(history: History) {
            itemView.ivHistory.setImageResource(getTypeImage(history))
            itemView.tvDesc.text = history.value
            itemView.tvDate.text = history.date

            // Holders are recycled, so both branches set tvProduct's visibility. Inside the
            // product branch, text, colour and click listener are set on both paths so nothing
            // carries over from a previous row.
            if (history.type == QRType.PRODUCT.type) {
                itemView.tvProduct.visible()
                // A non-empty title is treated as a product lookup that found something. Only then
                // is the label tappable and routed to showProductDialog.
                if (history.title.isNotEmpty()) {
                    itemView.tvProduct.text = itemView.context.getString(R.string.show_product)
                    itemView.tvProduct.setTextColor(
                        itemView.context.resources.getColor(R.color.dark_slate_blue)
                    )
                    itemView.tvProduct.setOnClickListener {
                        historyAdapterListener.showProductDialog(
                            history
                        )
                    }
                } else {
                    itemView.tvProduct.text =
                        itemView.context.getString(R.string.not_found_product)
                    itemView.tvProduct.setTextColor(itemView.context.resources.getColor(R.color.gray))
                    itemView.tvProduct.setOnClickListener(null)
                }
            } else {
                itemView.tvProduct.gone()
            }
        }

        // Unknown types fall back to the text icon
        private fun getTypeImage(history: History): Int {
            return when (history.type) {
                QRType.WEBSITE.type -> R.drawable.history_web
                QRType.TEXT.type -> R.drawable.history_text
                QRType.PRODUCT.type -> R.drawable.history_barcode
                QRType.BARCODE.type -> R.drawable.history_barcode
                QRType.PHONE.type -> R.drawable.history_phone
                QRType.EMAIL.type -> R.drawable.history_email
                QRType.SMS.type -> R.drawable.history_sms
                else -> R.drawable.history_text
            }
        }

    }

    // This replaces the whole list and rebinds every visible row. No per-item change is reported,
    // so nothing is diffed or animated.
    fun refresh(histories: List<History>) {
        this.histories = histories
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: (History) -> Unit) {
        clickListener = listener
    }

    fun setOnLongClickListener(listener: (History) -> Unit) {
        deleteListener = listener
    }

    // This is derived from itemCount, so it reflects whichever list was last given to the
    // constructor or to refresh.
    fun isEmpty(): Boolean {
        return itemCount == 0
    }

    // The host implements this to open details for a product row whose label was tapped.
    interface HistoryAdapterListener {
        fun showProductDialog(history: History)
    }
}
