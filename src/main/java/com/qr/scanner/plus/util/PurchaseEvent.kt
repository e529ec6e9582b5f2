/*
 * Purchase outcome sent over RxBus; App marks subscribed only when isPurchased.
 */
package com.qr.scanner.plus.util

data class PurchaseEvent(val isPurchased: Boolean, val isCancelled: Boolean = false)
