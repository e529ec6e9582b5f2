/*
 * Wraps a config response; its nullable data holds the settings.
 */
package com.qr.scanner.plus.data.api

data class ConfigModel(
    val data: ConfigResult?
)
