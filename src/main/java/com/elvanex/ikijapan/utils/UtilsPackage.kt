package com.elvanex.ikijapan.utils

import android.content.Context

import com.elvanex.ikijapan.IkiJapanApplication
import com.elvanex.ikijapan.network.ApiClient
import com.elvanex.ikijapan.network.ApiEndpoint
import com.squareup.okhttp.OkHttpClient

/**
 * The !! throws when no application context is available yet.
 */
public val CONTEXT: Context = IkiJapanApplication.getApplicationContext()!!

val DOC_DIR = CONTEXT.getFilesDir().getAbsolutePath()
val ADS_DIR = "$DOC_DIR/adsImage";

val PREF_NAME = "ikijapan"
/**
 * Same value as Context.MODE_PRIVATE.
 */
val MODE_PRIVATE = 0

val client = OkHttpClient()

val apiClient: ApiEndpoint = ApiClient.client
