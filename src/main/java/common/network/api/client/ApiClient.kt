/*
 * Declares the server endpoints as a Retrofit interface and builds one service per ApiClient
 * instance on a shared OkHttpClient with a cookie jar and a logging interceptor. Gson parses
 * bodies into the response beans, except for general_basic and doc_analysis, whose raw body is
 * returned for the caller to read. Recognition calls need an access token from getToken first; the
 * token goes in a query parameter and the other values go in form fields.
 */
package common.network.api.client

import android.util.Log
import app.cookie.CookieJarHolder
import com.api.bean.response.BusinessLicenseResponse
import com.api.bean.response.CarIdentyResponse
import com.api.bean.response.CarQualityResponse
import com.api.bean.response.LocationIdentyResponse
import com.api.bean.response.ProtocolListResponse
import com.api.bean.response.RedWineResponse
import com.api.bean.response.TokenResponse
import com.base.net.bean.BaseResponse
import com.recognize.api.bean.FeedbackBean
import com.recognize.api.bean.StretchRestoreResponse
import common.core.util.tools.SpHelper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import util.text.isProbablyUtf8

/** The calls the app makes to its server. Recognition calls take the access token and the form fields. */
interface ApiService {
    @GET("api/protocol/list")
    suspend fun getProtocolList(): ProtocolListResponse

    /**
     * The Gson converter writes the body as JSON.
     */
    @POST("api/feedback")
    suspend fun feedback(@Body request: FeedbackBean): BaseResponse

    /**
     * These values are sent as query parameters on a POST; Retrofit leaves out any query parameter
     * whose value is null, so a missing key is simply not sent.
     */
    @POST("oauth/2.0/token")
    suspend fun getToken(
        @Query("grant_type") grantType: String,
        @Query("client_id") ak: String?,
        @Query("client_secret") sk: String?
    ): TokenResponse

    /**
     * FormUrlEncoded is required for FieldMap; JvmSuppressWildcards keeps the value type as
     * Object, because Retrofit rejects wildcard parameter types.
     */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/general_basic")
    suspend fun generalBasic(@Query("access_token") token: String, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/doc_analysis")
    suspend fun docAnalysis(@Query("access_token") token: String, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): ResponseBody

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/business_license")
    suspend fun businessLicense(@Query("access_token") token: String, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): BusinessLicenseResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/vehicle_certificate")
    suspend fun carQuality(@Query("access_token") token: String, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): CarQualityResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(@Query("access_token") token: String, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): RedWineResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/car")
    suspend fun carIdenty(@Query("access_token") token: String, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): CarIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/landmark")
    suspend fun locationIdenty(@Query("access_token") token: String, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): LocationIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/stretch_restore")
    suspend fun stretchRestore(@Query("access_token") token: String, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): StretchRestoreResponse
}

/**
 * The app's one Retrofit client. Each instance reads the server address
 * from the "base_url" setting; [type] names the caller's client kind (1: the app server).
 */
class ApiClient(val type: Int) {

    /**
     * The base URL is read only here, so a changed setting reaches only clients built afterwards;
     * Retrofit requires the URL to end with a slash.
     */
    private val service: ApiService = Retrofit.Builder()
        .baseUrl(SpHelper.get("base_url", DEFAULT_BASE_URL))
        .client(http)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    fun getApiService(): ApiService = service

    companion object {
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

        /**
         * This is lazy so that logging, declared below, is already set when it runs; the client is
         * built once and shared by all instances.
         */
        private val http: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .cookieJar(CookieJarHolder.cookieJar)
                .addInterceptor(logging)
                .build()
        }

        /** Logs each call with its body when the body reads as text. */
        private val logging = Interceptor { chain ->
            val request = chain.request()
            // A request without a body, such as a GET, leaves the buffer empty.
            val sent = Buffer().also { request.body?.writeTo(it) }
            Log.d("ApiClient", "--> ${request.method} ${request.url} ${describe(sent)}")
            val response = chain.proceed(request)
            // peekBody copies the whole body without consuming it, so the converter can still read
            // the response that is passed on.
            val received = Buffer().write(response.peekBody(Long.MAX_VALUE).bytes())
            Log.d("ApiClient", "<-- ${response.code} ${request.url} ${describe(received)}")
            response
        }

        /**
         * readUtf8 consumes the buffer; a 2048-byte body that isProbablyUtf8 rejects is logged as
         * "(binary 2048-byte body)".
         */
        private fun describe(body: Buffer) =
            if (body.isProbablyUtf8()) body.readUtf8() else "(binary ${body.size}-byte body)"
    }
}
