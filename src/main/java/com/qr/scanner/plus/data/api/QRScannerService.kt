/*
 * Declares the barcode lookup, which puts the code into the search path and emits one ApiModel.
 */
package com.qr.scanner.plus.data.api

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path

interface QRScannerService {

    @GET("search/{code}")
    fun search(@Path("code") code: String): Single<ApiModel>
}
