/*
 * Empty RxBus signal that App publishes after the config call when not subscribed.
 */
package com.qr.scanner.plus.util

class ShowSubscriptionEvent
