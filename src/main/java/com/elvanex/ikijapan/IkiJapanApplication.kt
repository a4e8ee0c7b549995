/*
 * On start, keeps the application in a static field for code that has no Context, such as
 * ApiClient, and sets the default Realm configuration.
 */
package com.elvanex.ikijapan

import android.app.Application
import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

class IkiJapanApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        Realm.setDefaultConfiguration(RealmConfiguration.Builder(this).build())
    }

    companion object {
        private var context: Context? = null

        /**
         * The running application, set in onCreate; null before that.
         */
        val applicationContext: Context?
            @JvmName("applicationContext") get() = context

        /**
         * Same value as the property, for Java-style callers.
         */
        fun getApplicationContext(): Context? = context
    }
}
