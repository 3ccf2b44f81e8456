/*
 * A Runnable that shows the completed button when run, and does nothing if the button reference is
 * null.
 */
package android.deliveryboy.com.fragments

import android.view.View
import android.widget.Button

internal class ShowCompletedButton(private val completed: Button?) : Runnable {

    override fun run() {
        completed?.visibility = View.VISIBLE
    }
}
