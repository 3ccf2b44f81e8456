/*
 * Shows the shared HomeMapFragment dialog once when Global.isFromCurr is set, then clears the flag
 * so later runs do nothing.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.utils.Global

internal object ShowDialogIfFromCurrent : Runnable {
    override fun run() {
        if (Global.isFromCurr) {
            HomeMapFragment.dialog?.show()
            Global.isFromCurr = false
        }
    }
}
