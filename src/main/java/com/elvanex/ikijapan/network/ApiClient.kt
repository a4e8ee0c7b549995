package com.elvanex.ikijapan.network

import com.elvanex.ikijapan.IkiJapanApplication
import com.elvanex.ikijapan.R
import retrofit.RestAdapter

/**
 * The backend's endpoint, built once; its address is the api_endpoint setting.
 */
object ApiClient {

    val client: ApiEndpoint by lazy {
        RestAdapter.Builder()
                .setEndpoint(IkiJapanApplication.getApplicationContext()!!.getString(R.string.api_endpoint))
                .build()
                .create(ApiEndpoint::class.java)
    }
        @JvmName("client") get

    fun getClient(): ApiEndpoint = client
}
