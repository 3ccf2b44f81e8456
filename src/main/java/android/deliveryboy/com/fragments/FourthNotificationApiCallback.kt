/*
 * Handles the server reply to the delivered-order request. A reply that parses as JSON closes the
 * progress dialog. Status "1" retitles the toolbar and shows a non-cancelable alert whose OK
 * button hands off to FourthNotificationSuccessListener, while any other status shows the server's
 * msg and resets the panels and map margins at once. An unparseable reply shows the generic server
 * error, and a transport failure leads to either a no-internet dialog or an error dialog.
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

internal class FourthNotificationApiCallback(val fragment: HomeMapFragment) : ApiCallback<String> {
        override fun success(result: String) {
            println("deliveryboyDeliveredOrder : " + result)

            var mainObject: JSONObject? = null

            try {
                // A malformed body leaves mainObject null, which routes to the generic server
                // error below.
                mainObject = JSONObject(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (mainObject != null) {
                try {

                    HomeMapFragment.dialog?.dismiss()

                    // optString returns an empty string when status is missing, so such replies
                    // take the failure branch.
                    if (mainObject.optString("status") == "1") {
                        try {
                            val toolbarTitle = fragment.toolbar?.findViewById(R.id.toolbar_tv) as TextView
                            toolbarTitle.text = Global.pageLanguageSetting.optString("dhome")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val alertDialog = AlertDialog.Builder(fragment.activity)
                        // Non-cancelable, so the panel reset only happens through the OK button.
                        alertDialog.setCancelable(false)
                        alertDialog.setTitle(Global.appName)
                        alertDialog.setMessage(mainObject.optString("msg"))
                        alertDialog.setPositiveButton(Global.OK, FourthNotificationSuccessListener(this@FourthNotificationApiCallback))
                        alertDialog.show()
                    } else {

                        Global.customDialog(fragment.activity, mainObject.optString("msg"))
                        // Same reset as FourthNotificationSuccessListener, except that
                        // orderOnProcess is left unchanged.
                        if (fragment.payLay != null)
                            fragment.payLay!!.visibility = View.GONE
                        if(fragment.availableRl!=null)
                            fragment.availableRl!!.visibility = View.VISIBLE
                        if(fragment.acceptRl!=null)
                            fragment.acceptRl!!.visibility = View.GONE
                        var params = if (fragment.rlMapLay != null) fragment.rlMapLay!!.layoutParams else null
                        params = params as RelativeLayout.LayoutParams
                        params.setMargins(0, 0, 0, 0)
                        if (fragment.rlMapLay != null) fragment.rlMapLay!!.layoutParams = params
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else
                Global.customDialog(fragment.activity, Global.serverError)
        }

        override fun failure(result: String) {
            try {
                // Failure text that mentions ConnectException is treated as having no network; any
                // other text is shown after the server error prefix.
                if (result.contains("ConnectException")) {
                    Global.showAlertDialogNoInternet(fragment.activity)
                } else
                    Global.customDialog(fragment.activity, Global.serverError + "\n" + result)
            } catch (e: Exception) {
                // Fallback when showing either dialog throws; it shows only the raw failure text.
                Global.customDialog(fragment.activity, result)
            }
        }
    }
