/*
 * Handles the server reply to the order-accept request sent by BtnAcceptOrderTask, reaching the
 * screen through outer.fragment and through the shared dialog and googleMap on HomeMapFragment's
 * companion. success parses the JSON body. Status "1" stores pubnubChannel as channelName and
 * shows a non-cancelable alert; its OK button either sends the screen back to the available state
 * and draws a route to the pickup, or records the vehicle type and order status "3" and switches
 * to the on-the-way layout. Any other status shows the message and resets the screen and map,
 * while failure only chooses which error dialog to show.
 */
package android.deliveryboy.com.fragments

import android.app.AlertDialog
import android.deliveryboy.com.R
import android.deliveryboy.com.fragments.HomeMapFragment.Companion.dialog
import android.deliveryboy.com.fragments.HomeMapFragment.Companion.googleMap
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject

class AcceptOrderCallback(private val outer: BtnAcceptOrderTask) : ApiCallback<String> {
    override fun success(success: String) {
        println("deliveryboyAcceptOrder : $success")
        try {
            // The loading dialog and the accept panel are hidden before parsing, so they go away
            // even when the body is not valid JSON and the outer catch reports it.
            dialog?.dismiss()
            outer.fragment.acceptRl?.visibility = View.GONE
            val mainObj = JSONObject(success)
            if (mainObj.optString("status") == "1") {
                outer.fragment.channelName = mainObj.optString("pubnubChannel")
                outer.fragment.navigationImage?.visibility = View.VISIBLE
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(outer.fragment.activity)
                builder.setCancelable(false)
                builder.setTitle(Global.appName)
                builder.setMessage(mainObj.optString("msg"))
                builder.setPositiveButton(Global.OK) { dialogInterface, i ->
                    try {
                        // Re-parses the captured response text; a message containing "required"
                        // sends the driver back to the available screen instead of starting the
                        // delivery.
                        if (JSONObject(success).optString("msg").contains("required")) {

                            outer.fragment.availableRl?.visibility = View.VISIBLE
                            outer.fragment.iAmOnTheWay?.visibility = View.GONE

                            try {
                                val toolbarTitle = outer.fragment.toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView
                                toolbarTitle.text = Global.pageLanguageSetting.optString("dhome")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                // Draws a route from the current position to the notification's
                                // pickup address. A null geocode result skips drawing, and a
                                // non-numeric stored latitude or longitude throws into the catch
                                // below.
                                val pickupLatLng = outer.fragment.getLocationFromAddress(Global.notificationPickupLocation)
                                if (pickupLatLng != null) {
                                    outer.fragment.drawPolyLine(
                                        LatLng(
                                            Global.userLatitude.toDouble(),
                                            Global.userLongitude.toDouble()
                                        ),
                                        pickupLatLng
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            // optString returns vehicleInfo as text whether the server sent a
                            // nested object or a JSON string. A missing field gives text that
                            // JSONObject rejects, so the catch below leaves the vehicle type and
                            // order status unchanged.
                            val vehicleInfo = JSONObject(JSONObject(success).optString("vehicleInfo"))
                            Global.vehicleType = vehicleInfo.optString("name")
                            Global.orderStatus = "3"
                            outer.fragment.iamonthewayLay()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                builder.show()
            } else {
                Global.customDialog(outer.fragment.activity, mainObj.optString("msg"))
                outer.fragment.payLay?.visibility = View.GONE
                outer.fragment.availableRl?.visibility = View.VISIBLE
                outer.fragment.iAmOnTheWay?.visibility = View.GONE
                googleMap?.clear()
                // Map margins are zeroed so the map fills its parent again. The cast expects a
                // RelativeLayout parent, and a null layout throws into the outer catch.
                val rlMapLayParams = outer.fragment.rlMapLay?.layoutParams as RelativeLayout.LayoutParams
                rlMapLayParams.setMargins(0, 0, 0, 0)
                outer.fragment.rlMapLay?.layoutParams = rlMapLayParams
                try {
                    val toolbarTitle = outer.fragment.toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView
                    toolbarTitle.text = Global.pageLanguageSetting.optString("dhome")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Global.customDialog(outer.fragment.activity, Global.serverError + " " + e.message)
        }
    }

    override fun failure(failure: String) {

        try {
            // The failure text is matched by substring, so any message that mentions
            // ConnectException gets the no-internet dialog.
            if (failure.contains("ConnectException")) Global.showAlertDialogNoInternet(outer.fragment.activity)
            else Global.customDialog(outer.fragment.activity, Global.serverError + "\n" + failure)
        } catch (e: Exception) {
            Global.customDialog(outer.fragment.activity, failure)
        }
    }

}
