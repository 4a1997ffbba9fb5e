package com.zentanex.service_agreement.helper

import com.zentanex.service_agreement.data.BaseResponse
import com.zentanex.service_agreement.data.PersonalAgreementParams
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Personal agreement API of the platform, on the app's own host. The session goes in the
 * x-sessionid cookie that RetrofitHelper adds to every call.
 */
interface IApiService {

    /**
     * The privacy policy and terms of service that the user has not agreed to yet, for the given
     * language and application; data is empty when nothing is waiting.
     */
    @GET("APIS/PlatformAPI/api/PersonalAgreement/check")
    suspend fun getServiceAgreement(
        @Query("lang") lang: String,
        @Query("appCode") appCode: String
    ): Response<BaseResponse>

    /**
     * Records the user's agreement to the listed privacy policy and terms.
     */
    @POST("APIS/PlatformAPI/api/PersonalAgreement/agree")
    suspend fun saveAgreement(@Body param: PersonalAgreementParams): Response<BaseResponse>
}
