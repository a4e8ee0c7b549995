/*
 * Declares a Retrofit service whose methods each send one asynchronous HTTP request to a path
 * relative to the configured endpoint. None of them return the result; each hands the parsed
 * response body, or the failure, to the given Callback.
 */
package com.elvanex.ikijapan.network

import com.elvanex.ikijapan.models.Client
import com.elvanex.ikijapan.models.Device
import com.elvanex.ikijapan.models.Impression
import com.elvanex.ikijapan.models.Pager
import com.elvanex.ikijapan.models.Recommendation
import com.elvanex.ikijapan.models.Rental
import com.elvanex.ikijapan.models.WifiRouter
import retrofit.Callback
import retrofit.http.Body
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.PATCH
import retrofit.http.POST
import retrofit.http.Path
import retrofit.http.Query

interface ApiEndpoint {

    @GET("/devices")
    fun getDevices(@Query("uuid") uuid: String, callback: Callback<Pager<Device>>)

    @POST("/devices")
    fun createDevice(@Body device: Device, callback: Callback<Device>)

    @PATCH("/devices/{id}")
    fun updateDevice(@Path("id") id: Int, @Body device: Device, callback: Callback<Device>?)

    @GET("/rentals")
    fun getRentals(@Query("code") code: String, callback: Callback<Pager<Rental>>)

    @GET("/clients")
    fun getClients(@Query("device") deviceId: Int, @Query("rental") rentalId: Int, callback: Callback<Pager<Client>>)

    @GET("/clients/{id}")
    fun getClient(@Path("id") id: Int, callback: Callback<Client>)

    @POST("/clients")
    fun createClient(@Body client: Client, callback: Callback<Client>)

    @GET("/recommendations")
    fun getRecommendations(@Query("client_id") clientId: Int?, callback: Callback<List<Recommendation>>)

    @FormUrlEncoded
    @POST("/impressions/increment")
    fun sendImpressions(@Field("ad_id") adId: Int, @Field("client_id") clientId: Int, @Field("count") count: Int,
                        callback: Callback<Impression>)

    @GET("/wifi_routers/{id}")
    fun getWifiRouter(@Path("id") id: Int, callback: Callback<WifiRouter>)
}
