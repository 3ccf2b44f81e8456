/*
 * Handles the server's reply to the shipped-order call for HomeMapFragment. A JSON body with
 * status "1" empties the fragment's channelName and Global.pubnubChannel, hides the navigation
 * icon and titles the screen for payment. Once the rider taps OK on a non-cancelable dialog, it
 * sets the order status to 5 and opens the payment layout with image-upload settings taken from
 * the reply. Any other status puts the screen back to its idle panels, and an unparseable body
 * shows the generic server error.
 */
package android.deliveryboy.com.fragments

import android.app.AlertDialog
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import org.json.JSONObject

class ThirdNotificationApiCallback (private val fragment: HomeMapFragment) : ApiCallback<String> {

    override fun success(response: String) {
        println("deliveryboyShippedOrder : $response")

        // A body that is not valid JSON leaves jsonObj null instead of throwing.
        val jsonObj = try {
            JSONObject(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (jsonObj != null) {
            try {
                if (HomeMapFragment.dialog != null) {
                    HomeMapFragment.dialog!!.dismiss()
                }

                if (jsonObj.optString("status") == "1") {

                    // Both are emptied before the dialog is shown, so the clearing does not wait
                    // on the rider's tap.
                    fragment.channelName = ""
                    Global.pubnubChannel = ""

                    fragment.navigationImage?.visibility = View.INVISIBLE


                    try {
                        // toolbar?. gives null when there is no toolbar, and the cast to TextView
                        // then throws. The catch limits that to skipping the title.
                        val title = fragment.toolbar?.findViewById(R.id.toolbar_tv) as TextView
                        title.text = Global.pageLanguageSetting.optString("payment_details_food")
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    val alertDialog = AlertDialog.Builder(fragment.activity)
                    alertDialog.setCancelable(false)
                    alertDialog.setTitle(Global.appName)
                    alertDialog.setMessage(jsonObj.optString("msg"))
                    // The handler runs only when OK is tapped, reading the jsonObj captured from
                    // this call.
                    alertDialog.setPositiveButton(Global.OK) { dialog, which ->
                        // The order is now at the drop point (5), so later fixes draw no route to it.
                        Global.orderStatus = "5"
                        // stays null when the flag is neither "0" nor "1"
                        var isImageUploadMandate:Boolean? = null
                        // Any value other than "0" or "1", including a missing key, leaves the flag
                        // null.
                        if (jsonObj.optString("imageUploadMandate") == "0") {
                            isImageUploadMandate = false
                        } else if (jsonObj.optString("imageUploadMandate") == "1") {
                            isImageUploadMandate = true
                        }

                        // With uploads on, maxImageUpload must parse as an int, so "3" passes a
                        // limit of 3. A missing or non-numeric value makes parseInt throw, and
                        // this handler runs later, outside the try blocks of success.
                        if (jsonObj.optString("imageUpload") == "1") {
                            fragment.paymentLayout(true,
                                Integer.parseInt(jsonObj.optString("maxImageUpload")),
                                isImageUploadMandate
                            )
                        } else {
                            // With uploads off, a limit of 0 is passed, but the mandate flag is
                            // still forwarded.
                            fragment.paymentLayout(true, 0, isImageUploadMandate)
                        }


                    }
                    alertDialog.show()


                } else {

                    try {
                        val title = fragment.toolbar?.findViewById(R.id.toolbar_tv) as TextView
                        title.text = Global.pageLanguageSetting.optString("dhome")
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    try {
                        Global.customDialog(fragment.activity, jsonObj.optString("msg"))

                        // Removes all markers and lines drawn on the shared map before the panels
                        // swap back.
                        HomeMapFragment.googleMap?.clear()

                        // If rlMapLay is null or its params are not RelativeLayout params, the
                        // cast throws. The catch then skips the rest of this block, including the
                        // panel swap below.
                        val relativeParams  = fragment.rlMapLay?.layoutParams as RelativeLayout.LayoutParams
                        relativeParams.setMargins(0, 0, 0, 0)
                        fragment.rlMapLay?.layoutParams = relativeParams

                        Global.customDialog(fragment.activity, jsonObj.optString("msg"))
                        // Hides the drop-leg panel, where the picked-order callback hides the
                        // pickup panel.
                        fragment.iAmOnTheWayToDrop?.visibility = View.GONE
                        fragment.availableRl?.visibility = View.VISIBLE

                        try {
                            val title = fragment.toolbar?.findViewById(R.id.toolbar_tv) as TextView
                            title.text = Global.pageLanguageSetting.optString("dhome")
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        } else {
            Global.customDialog(fragment.activity, Global.serverError)

        }
    }


    /**
     * A ConnectException in the error text shows the no-internet alert, and anything else shows
     * the server error plus the raw text. If showing that dialog throws, the bare text is shown
     * instead.
     */
    override fun failure(error: String) {
        try {
            if (error.contains("ConnectException")) {
                Global.showAlertDialogNoInternet(fragment.activity)
            } else {
                Global.customDialog(fragment.activity, Global.serverError + "\n" + error)
            }

        } catch (e: Exception) {
            Global.customDialog(fragment.activity, error)
        }
    }
}
