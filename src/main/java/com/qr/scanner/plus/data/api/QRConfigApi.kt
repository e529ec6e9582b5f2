/*
 * Builds the Retrofit client for the config service on first access to the object. It uses OkHttp
 * with body logging, a disk cache and 45-second timeouts, Gson decoding and RxJava2 Single
 * results. The base URL comes from the qr.config.url system property, falling back to a built-in
 * default.
 */
package com.qr.scanner.plus.data.api

import com.google.gson.GsonBuilder
import com.qr.scanner.plus.ui.App

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object QRConfigApi {

    /**
     * The disk cache limit is 5 * 1024 * 1024 = 5,242,880 bytes, passed to Cache as a Long.
     */
    private const val DISK_CACHE_SIZE: Int = 5 * 1024 * 1024

    /**
     * This lambda runs once, when the object initializes, so App.appContext must already be set.
     * The cache lives in the "http" subfolder of the app cache directory, separate from the
     * barcode client's folder.
     */
    val qrConfigService: QRConfigService = {

        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY

        val cacheDirectory = File(App.appContext.cacheDir, "http")
        val cache = Cache(cacheDirectory, DISK_CACHE_SIZE.toLong())

        val httpClient =
            OkHttpClient.Builder()
                .addInterceptor(logging)
                .cache(cache)
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)

        val gson = GsonBuilder().create()

        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("qr.config.url", "https://config-api.example/var/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(httpClient.build())
            .build()

        retrofit.create(QRConfigService::class.java)
    }()
}
