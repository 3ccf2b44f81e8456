/*
 * Handles OK on the delivered-order success alert by ending the order state: it clears
 * HomeMapFragment.orderOnProcess, hides the pay panel, shows the available panel instead of the
 * accept panel, and sets the map margins back to zero.
 */
package android.deliveryboy.com.fragments

import android.content.DialogInterface
import android.view.View
import android.widget.RelativeLayout

internal class FourthNotificationSuccessListener(private val owner: FourthNotificationApiCallback) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            HomeMapFragment.orderOnProcess = false
            if (owner.fragment.payLay != null)
                owner.fragment.payLay!!.visibility = View.GONE
            if(owner.fragment.availableRl!=null)
                owner.fragment.availableRl!!.visibility = View.VISIBLE
            if(owner.fragment.acceptRl!=null)
                owner.fragment.acceptRl!!.visibility = View.GONE
            var params = if (owner.fragment.rlMapLay != null) owner.fragment.rlMapLay!!.layoutParams else null
            params = params as RelativeLayout.LayoutParams
            // Undoes the 400/100 margins applied when the order was first loaded.
            params.setMargins(0, 0, 0, 0)
            if (owner.fragment.rlMapLay != null)
                owner.fragment.rlMapLay!!.layoutParams = params
        }
    }
