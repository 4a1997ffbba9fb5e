package com.zentanex.service_agreement.helper

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the agreement API client for a host and a session. The client is kept while the host
 * and session stay the same.
 */
object RetrofitHelper {
    private var apiService: IApiService? = null
    private var currentBaseUrl: String? = null
    private var currentSessionID: String? = null

    @Synchronized
    fun getInstance(baseUrl: String, sessionID: String): IApiService {
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        val cached = apiService
        if (cached != null && url == currentBaseUrl && sessionID == currentSessionID) {
            return cached
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Cookie", "x-sessionid=$sessionID")
                        .build()
                )
            }
            .build()
        val service = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(IApiService::class.java)
        apiService = service
        currentBaseUrl = url
        currentSessionID = sessionID
        return service
    }
}
