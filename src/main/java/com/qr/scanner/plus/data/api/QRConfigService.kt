/*
 * Declares the GET config call, which sends appId, deviceId and lang as the query parameters
 * appId, deviceId and l and emits one ConfigModel or an error.
 */
package com.qr.scanner.plus.data.api

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface QRConfigService {

    @GET("config")
    fun get(
        @Query("appId") appId: String,
        @Query("deviceId") deviceId: String,
        @Query("l") lang: String
    ):
        Single<ConfigModel>
}
