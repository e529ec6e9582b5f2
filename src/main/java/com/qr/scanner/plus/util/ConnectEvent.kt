/*
 * Immutable event that carries a single isConnected flag.
 */
package com.qr.scanner.plus.util

data class ConnectEvent(val isConnected: Boolean)
