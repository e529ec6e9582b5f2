/*
 * Immutable event that carries a single isShow flag.
 */
package com.qr.scanner.plus.util

data class AskPermissionEvent(val isShow: Boolean)
