/*
 * Fills the home map screen with the order from the current notification. It shows a progress
 * dialog, swaps the available panel for the accept panel, locks the order fields and writes
 * pickup, drop, order id and price into them from Global. Coordinates given as lat###lng are
 * turned into addresses, and travel times are requested through the fragment's getTime. It then
 * schedules a follow-up runnable, calls acceptOrder and pushes the map layout down with margins.
 * Any exception dismisses the progress dialog again.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.R
import android.deliveryboy.com.utils.Global
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

internal class FirstNotificationDataRunnable(val fragment: HomeMapFragment) : Runnable {
        override fun run() {
            try {
                // Shown first so that the order load is covered; the outer catch dismisses it if
                // any later step throws.
                HomeMapFragment.dialog?.show()
                if (fragment.acceptRl != null)
                    fragment.acceptRl!!.visibility = View.VISIBLE
                if (fragment.availableRl != null)
                    fragment.availableRl!!.visibility = View.GONE
                Global.hideKeyBoard(fragment.homeFragmentView, fragment.activity)
                var call_imv: ImageView? = null
                if (fragment.homeFragmentView != null)
                    call_imv = fragment.homeFragmentView?.findViewById(R.id.call) as ImageView?
                if (call_imv != null)
                    call_imv.visibility = View.GONE
                try {
                    // Kept in its own try so that a missing toolbar or title view only skips the
                    // title and does not abort the order setup.
                    val toolbarTitle = fragment.toolbar?.findViewById(R.id.toolbar_tv) as TextView
                    toolbarTitle.text = Global.pageLanguageSetting.optString("Order_Received")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Disabling these four fields keeps the driver from editing order details taken
                // from the notification.
                if (fragment.pickupLoc != null)
                    fragment.pickupLoc!!.isEnabled = false
                if (fragment.dropLoc != null)
                    fragment.dropLoc!!.isEnabled = false
                if (fragment.bookingId != null)
                    fragment.bookingId!!.isEnabled = false
                if (fragment.price != null)
                    fragment.price!!.isEnabled = false

                // Locations given as "lat###lng" are resolved to addresses
                if (Global.notificationDropLocation.contains("###")) {

                    // The first leg runs from the driver's current position to pickup, flagged
                    // true; the second runs from pickup to drop, flagged false.
                    fragment.getTime(Global.userLatitude + "###" + Global.userLongitude, Global.notificationPickupLocation, true)
                    fragment.getTime(Global.notificationPickupLocation, Global.notificationDropLocation, false)

                    if (fragment.pickupLoc != null) {
                        // The drop string's ### decides the branch for both locations, and the
                        // pickup is split the same way, so "12.9###77.6" yields "12.9" and "77.6"
                        // as the two getGeoCoder arguments.
                        fragment.pickupLoc!!.setText(fragment.getGeoCoder(Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
                    }

                    if (fragment.dropLoc != null) {
                        fragment.dropLoc!!.setText(fragment.getGeoCoder(Global.notificationDropLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], Global.notificationDropLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
                    }

                } else {
                    if (fragment.pickupLoc != null)
                        fragment.pickupLoc!!.setText(Global.notificationPickupLocation)
                    if (fragment.dropLoc != null)
                        fragment.dropLoc!!.setText(Global.notificationDropLocation)
                }

                try {
                    // Keeps the first four characters, so "12.345" becomes "12.3"; a string
                    // shorter than four characters, such as "3.5", throws and is then used whole.
                    fragment.km = Global.distanceToTravel.substring(0, 4)
                } catch (e: Exception) {
                    fragment.km = Global.distanceToTravel
                }

                val handler = Handler()
                // Handler() binds to the calling thread's looper, so the follow-up runnable runs
                // on this thread 1000 ms later, after this run has finished filling the fields.
                handler.postDelayed(HomeMapFragmentFirstNotificationRunnable(this), 1000)
                if (fragment.bookingId != null)
                    fragment.bookingId!!.setText(Global.notificationOrderId)
                if (fragment.price != null)
                    fragment.price!!.setText(Global.notificationPrice)

                fragment.acceptOrder()

                var params = if (fragment.rlMapLay != null)
                    fragment.rlMapLay!!.layoutParams
                else
                    null
                params = params as RelativeLayout.LayoutParams
                // Pads the map 400 px from the top and 100 px from the bottom; the delivered-order
                // paths set these margins back to zero.
                params.setMargins(0, 400, 0, 100)
                if (fragment.rlMapLay != null)
                    fragment.rlMapLay!!.layoutParams = params
            } catch (e: Exception) {
                e.printStackTrace()
                if (HomeMapFragment.dialog != null)
                    HomeMapFragment.dialog!!.dismiss()
            }
        }
    }
