package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.ApiChatMessage
import com.syvinor.shake.internal.data.api.models.FetchTicketsResponse
import com.syvinor.shake.internal.data.api.models.ReadTicketRequest
import com.syvinor.shake.internal.data.api.models.ReadTicketResponse
import com.syvinor.shake.internal.data.api.models.RegisterAppResponse
import com.syvinor.shake.internal.data.api.models.RegisterUserRequest
import com.syvinor.shake.internal.data.api.models.RegisterUserResponse
import com.syvinor.shake.internal.data.api.models.ReplyTicketRequest
import com.syvinor.shake.internal.data.api.models.UpdateUserRequest
import com.syvinor.shake.internal.data.api.models.UpdateUserResponse
import com.syvinor.shake.internal.domain.models.RemoteUrl
import com.syvinor.shake.internal.domain.models.ShakeReport
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's REST calls. Paths are relative to the base URL; the app is identified by the
 * headers the client's interceptors add, the user by the server-issued app user id.
 */
internal interface ShakeApi {

    // ApiKeyInterceptor2 lets only this call through once the app is archived or its key invalid.
    @GET("api/2.0/issue_tracking/apps")
    suspend fun registerApp(): Response<RegisterAppResponse>

    /**
     * The body type is returned directly, so an error status throws.
     */
    @POST("api/2.0/issue_tracking/app_users")
    suspend fun registerUser(@Body request: RegisterUserRequest): RegisterUserResponse

    /**
     * Returns a Response, so an error status does not throw and the caller must check it. A null
     * userId fails in Retrofit, since path values cannot be null.
     */
    @PATCH("api/2.0/issue_tracking/app_users/{app_user_id}")
    suspend fun updateUser(
        @Path("app_user_id") userId: String?,
        @Body request: UpdateUserRequest
    ): Response<UpdateUserResponse>

    // Detaches the push token from the user it was registered with.
    @DELETE("api/2.0/issue_tracking/app_users/device_token")
    suspend fun deleteDeviceToken(@Query("device_token") token: String): Response<Unit>

    // A null since is left out of the query, so every ticket of the user is returned.
    @GET("api/2.0/issue_tracking/app_users/{app_user_id}/tickets")
    suspend fun fetchTickets(
        @Path("app_user_id") userId: String?,
        @Query("since") since: Long?
    ): FetchTicketsResponse

    /**
     * The body type is returned directly, so an error status throws.
     */
    @POST("api/2.0/issue_tracking/app_users/{app_user_id}/tickets/reply")
    suspend fun replyTicket(
        @Path("app_user_id") userId: String,
        @Body request: ReplyTicketRequest
    ): ApiChatMessage

    // Returns the body type rather than a Response so a failed call throws.
    @POST("api/2.0/issue_tracking/app_users/{app_user_id}/tickets/read")
    suspend fun readTicket(
        @Path("app_user_id") userId: String,
        @Body request: ReadTicketRequest
    ): ReadTicketResponse

    /**
     * A Call rather than a suspend function, so the caller chooses between execute and enqueue.
     */
    @POST("api/2.0/issue_tracking/feedbacks")
    fun createFeedbackReport(@Body report: ShakeReport): Call<ResponseBody>

    @POST("api/2.0/issue_tracking/crash_reports")
    fun createCrashReport(@Body report: ShakeReport): Call<ResponseBody>

    /**
     * The part carries its own name and filename, as Retrofit requires for a MultipartBody.Part
     * passed without a name.
     */
    @Multipart
    @POST("api/2.0/issue_tracking/files")
    fun uploadAttachment(@Part file: MultipartBody.Part): Call<RemoteUrl>

    @Multipart
    @POST("api/2.0/issue_tracking/sdk_crashes")
    fun uploadCrash(@Part file: MultipartBody.Part): Call<ResponseBody>
}
