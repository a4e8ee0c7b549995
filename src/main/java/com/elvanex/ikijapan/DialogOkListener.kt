/*
 * Dialog click listener that only writes a debug log line when tapped.
 */
package com.elvanex.ikijapan

import android.content.DialogInterface

import timber.log.Timber

internal object DialogOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        Timber.d("Dialog Ok")
    }
}
