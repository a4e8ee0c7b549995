/*
 * Shared top-level values that are initialized together on first access, and they all depend on
 * the application context being available.
 */
package com.elvanex.ikijapan.utils

import android.content.Context

import com.elvanex.ikijapan.IkiJapanApplication
import com.elvanex.ikijapan.network.ApiClient
import com.elvanex.ikijapan.network.ApiEndpoint
import com.squareup.okhttp.OkHttpClient

/**
 * The not-null assertion throws if the context is not yet set.
 */
public val CONTEXT: Context = IkiJapanApplication.getApplicationContext()!!

val DOC_DIR = CONTEXT.getFilesDir().getAbsolutePath()
/**
 * A subfolder of the app's internal files directory.
 */
val ADS_DIR = "$DOC_DIR/adsImage"

val PREF_NAME = "ikijapan"
val MODE_PRIVATE = Context.MODE_PRIVATE

val client = OkHttpClient()

val apiClient: ApiEndpoint = ApiClient.client
