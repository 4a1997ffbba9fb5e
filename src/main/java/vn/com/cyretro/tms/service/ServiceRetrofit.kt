package vn.com.cyretro.tms.service

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.ICallBackRelogin
import vn.com.cyretro.tms.entity.BackupServiceEntity
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheEnvironment

/**
 * Builds the app's API client (Retrofit + OkHttp, Gson bodies, RxJava 2 calls).
 *
 * The server is the domain the user signed in to (CacheEnvironment URL_ENVIRONMENT), else the
 * default one. Every request carries the session id of the last login (AppPreferences COOKIE) as
 * the x-sessionid header and cookie.
 *
 * When the server answers 401 the session has run out: the request waits while one silent
 * re-login runs (LoginModel.reLogin; TMSApplication.needReLogin keeps it to one at a time), is
 * parked in TMSApplication.listBackupService, and is sent again with the new session once the
 * re-login calls it back. If the re-login fails the 401 goes on to the caller.
 */
object ServiceRetrofit {
    private const val DEFAULT_BASE_URL = "https://app.portal.example"
    private const val TIMEOUT_SECONDS = 30L
    private const val RELOGIN_WAIT_SECONDS = 30L
    private const val SESSION_HEADER = "x-sessionid"

    private var apiService: IApiService? = null
    private var apiServiceBaseUrl: String? = null

    /**
     * Server address without a trailing "/", as the screens append paths to it.
     */
    @get:JvmName("baseUrlValue")
    val baseUrl: String
        get() = getBaseUrl()

    fun getBaseUrl(): String {
        val environment = CacheEnvironment.getString("URL_ENVIRONMENT")
        val url = if (environment.isNullOrBlank()) {
            System.getProperty("tms.baseUrl") ?: DEFAULT_BASE_URL
        } else {
            environment
        }
        return url.trim().trimEnd('/')
    }

    /**
     * The shared client; rebuilt after setApiService(null) or when the server address changed.
     */
    @Synchronized
    fun newInstance(): IApiService {
        val url = getBaseUrl()
        val cached = apiService
        if (cached != null && url == apiServiceBaseUrl) return cached
        return create(url, TIMEOUT_SECONDS, true).also {
            apiService = it
            apiServiceBaseUrl = url
        }
    }

    /**
     * A client of its own for slow requests.
     */
    fun newInstance(timeoutSeconds: Int): IApiService {
        return create(getBaseUrl(), timeoutSeconds.toLong(), true)
    }

    /**
     * Client for the re-login requests themselves: a 401 there is final.
     */
    fun newInstanceReLogin(): IApiService {
        return create(getBaseUrl(), TIMEOUT_SECONDS, false)
    }

    @Synchronized
    fun setApiService(service: IApiService?) {
        apiService = service
        if (service == null) apiServiceBaseUrl = null
    }

    private fun create(baseUrl: String, timeoutSeconds: Long, reLoginOnExpiry: Boolean): IApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .addInterceptor(SessionInterceptor(reLoginOnExpiry))
            .build()
        return Retrofit.Builder()
            // Paths written without a leading "/" are resolved under the base, so it ends in one.
            .baseUrl("$baseUrl/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(IApiService::class.java)
    }

    private class SessionInterceptor(private val reLoginOnExpiry: Boolean) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = withSession(chain)
            val response = chain.proceed(request)
            // Sign-in calls answer for themselves, and a request sent without a session (a screen
            // of the sign-in itself) has none to renew: a 401 there is not an expired session.
            if (response.code != 401 || !reLoginOnExpiry || request.header(SESSION_HEADER) == null ||
                chain.request().url.encodedPath.contains("AuthenAPI", true)
            ) {
                return response
            }
            if (!waitForReLogin()) return response
            response.close()
            return chain.proceed(withSession(chain))
        }

        private fun withSession(chain: Interceptor.Chain): okhttp3.Request {
            val request = chain.request()
            val sessionId = AppPreferences.getStringDecrypt("COOKIE").trim()
            if (sessionId.isEmpty()) return request
            val builder = request.newBuilder().header(SESSION_HEADER, sessionId)
            if (request.header("Cookie") == null) builder.header("Cookie", "$SESSION_HEADER=$sessionId")
            return builder.build()
        }

        /**
         * Parks this request until the re-login ends; true when it renewed the session in time.
         */
        private fun waitForReLogin(): Boolean {
            // The re-login runs on the main thread, so a call made there cannot wait for it.
            if (Looper.myLooper() == Looper.getMainLooper()) return false
            val app = TMSApplication.mInstance
            val renewed = CountDownLatch(1)
            val mainHandler = Handler(Looper.getMainLooper())
            // The list and the flag are otherwise used on the main thread only.
            mainHandler.post {
                app.listBackupService.add(BackupServiceEntity(object : ICallBackRelogin {
                    override fun onSuccessRelogin() {
                        renewed.countDown()
                    }
                }))
                if (!app.needReLogin) {
                    app.needReLogin = true
                    LoginModel().reLogin(app) {}
                }
            }
            return try {
                renewed.await(RELOGIN_WAIT_SECONDS, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                false
            }
        }
    }
}
