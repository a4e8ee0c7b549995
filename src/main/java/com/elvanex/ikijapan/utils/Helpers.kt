/*
 * Static UI helpers: two queue a short or long toast on the main thread, so any thread may call
 * them; one hides an activity's soft keyboard.
 */
package com.elvanex.ikijapan.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.elvanex.ikijapan.IkiJapanApplication

class Helpers {

    companion object {

        fun showToast(text: CharSequence) {
            // Posting means the toast shows only after the current main-thread work finishes, even
            // when called from the main thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(IkiJapanApplication.applicationContext, text, Toast.LENGTH_SHORT).show()
            }
        }

        fun showLongToast(text: CharSequence) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(IkiJapanApplication.applicationContext, text, Toast.LENGTH_LONG).show()
            }
        }

        fun hideKeyboard(activity: Activity) {
            val view: View? = activity.currentFocus
            // With no focused view there is no window token, so nothing is hidden.
            view?.let {
                val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
}
