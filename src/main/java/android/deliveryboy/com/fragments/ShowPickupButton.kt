/*
 * A Runnable that makes the pickup button visible when run; a null button is ignored.
 */
package android.deliveryboy.com.fragments

import android.view.View
import android.widget.Button

internal class ShowPickupButton(private val pickup: Button?) : Runnable {

    override fun run() {
        pickup?.visibility = View.VISIBLE
    }
}
