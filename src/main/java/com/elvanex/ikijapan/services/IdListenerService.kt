/*
 * Restarts token registration whenever the instance ID token is refreshed, by starting
 * RegistrationIntentService.
 */
package com.elvanex.ikijapan.services

import android.content.Intent
import com.google.android.gms.iid.InstanceIDListenerService

class IdListenerService : InstanceIDListenerService() {

    override fun onTokenRefresh() {
        val intent = Intent(this, RegistrationIntentService::class.java)
        startService(intent)
    }
}
