package com.qr.scanner.plus.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves room below the last row, so it is not hidden behind the bottom bar.
 */
class BottomPaddingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.bottom = (BOTTOM_PADDING_DP * view.resources.displayMetrics.density).toInt()
        }
    }

    private companion object {
        const val BOTTOM_PADDING_DP = 80
    }
}
