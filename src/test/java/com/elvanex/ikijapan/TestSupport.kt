package com.elvanex.ikijapan

import android.app.Activity
import android.os.Looper
import android.view.View
import backend.BackendServer
import org.robolectric.Shadows.shadowOf

/** The backend replacement, on the address that the api_endpoint setting names. */
fun startBackend() = BackendServer.start(8089)

/** Runs the main looper until the condition holds; network replies arrive on other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : View> Activity.find(id: Int): T = findViewById(id) as T
