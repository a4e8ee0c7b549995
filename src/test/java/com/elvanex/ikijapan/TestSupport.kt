package com.elvanex.ikijapan

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import backend.BackendServer
import io.realm.Realm
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The backend replacement, on the port of the address that the api_endpoint setting names. */
fun startBackend() =
        BackendServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_endpoint)).port)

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

/** Clears what the Realm replacement keeps across tests (it lives as long as the JVM). */
fun clearRealm() = Realm.deleteRealm(Realm.getInstance(RuntimeEnvironment.getApplication()).configuration)

/** The ActivateActivity that the main screen's Activate button opens. */
fun openActivate(main: MainActivity): ActivateActivity {
    main.find<Button>(R.id.activateButton).performClick()
    return Robolectric.buildActivity(ActivateActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
}

fun submit(activate: ActivateActivity, code: String, age: String) {
    activate.find<EditText>(R.id.activationEditText).setText(code)
    activate.find<EditText>(R.id.ageEditText).setText(age)
    activate.find<Button>(R.id.registerButton).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Activates with a seeded code from the main screen, as a user does; returns the main screen. */
fun activate(): ActivityController<MainActivity> {
    startBackend()
    clearRealm()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activate = openActivate(main.get())
    submit(activate, "IKI-1001", "30")
    waitUntil { activate.isFinishing }
    shadowOf(Looper.getMainLooper()).idle()
    return main
}
