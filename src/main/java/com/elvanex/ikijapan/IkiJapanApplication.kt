package com.elvanex.ikijapan

import android.app.Application
import android.content.Context

class IkiJapanApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        private var context: Context? = null

        /**
         * The running application, set in onCreate; null before that.
         */
        val applicationContext: Context?
            @JvmName("applicationContext") get() = context

        fun getApplicationContext(): Context? = context
    }
}
