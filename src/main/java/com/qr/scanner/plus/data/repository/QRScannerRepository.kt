package com.qr.scanner.plus.data.repository

import com.qr.scanner.plus.data.api.ApiModel
import com.qr.scanner.plus.data.api.QRScannerApi

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

object QRScannerRepository {

    /**
     * Looks the code up on the barcode server, off the main thread.
     */
    fun search(code: String): Single<ApiModel> =
        QRScannerApi.qrScannerService.search(code).subscribeOn(Schedulers.io())
}
