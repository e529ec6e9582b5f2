package com.qr.scanner.plus.util

/**
 * Kinds of history entries. No type is 0, so an unset type matches none of them.
 */
enum class QRType(val type: Int) {
    WEBSITE(1),
    TEXT(2),
    PRODUCT(3),
    BARCODE(4),
    PHONE(5),
    EMAIL(6),
    SMS(7)
}
