/*
 * Turns the server's reply to the picked-order call into UI changes on the HomeMapFragment it was
 * built with. success parses the body as JSON, closes the shared HomeMapFragment.dialog and then
 * branches on the status field. failure tells a connection error apart from any other error by the
 * error's text.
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

/**
 * Handles the reply to the picked-order call; status "1" shows a non-cancelable dialog whose OK
 * goes to SecondNotificationOkListener, any other status resets the screen to the available
 * state.
 */
class SecondNotificationApiCallback (val fragment : HomeMapFragment) : ApiCallback<String> {
    override fun success(response: String) {
        println("deliveryboyPickedOrder : $response")

        // A body that is not valid JSON yields null here instead of throwing, and falls through to
        // the generic server error dialog.
        val jsonObj = try {
            JSONObject(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (jsonObj != null) {
            try {
                // The dialog lives on HomeMapFragment's companion, so it is dismissed whatever the
                // status turns out to be.
                if (HomeMapFragment.dialog != null) {
                    HomeMapFragment.dialog!!.dismiss()
                }
                // optString gives an empty string for a missing key, so a reply without status
                // takes the else branch.
                if (jsonObj.optString("status") == "1") {

                    val alertDialog = AlertDialog.Builder(fragment.activity)
                    alertDialog.setCancelable(false)
                    alertDialog.setTitle(Global.appName)
                    alertDialog.setMessage(jsonObj.optString("msg"))
                    // The listener receives this callback, and the fragment is reachable from it
                    // through the public fragment property.
                    alertDialog.setPositiveButton(Global.OK, SecondNotificationOkListener(this))
                    alertDialog.show()

                } else {
                    // A separate try block, so a missing toolbar, which makes the !! throw, only
                    // skips the title and the layout reset below still runs.
                    try {
                        val title = fragment.toolbar!!.findViewById(R.id.toolbar_tv) as TextView
                        title.text = Global.pageLanguageSetting.optString("dhome")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        Global.customDialog(fragment.activity, jsonObj.optString("msg"))
                        fragment.iAmOnTheWay?.visibility = View.GONE
                        fragment.availableRl?.visibility = View.VISIBLE

                        HomeMapFragment.googleMap?.clear()

                        // If rlMapLay is null or its params are not RelativeLayout params the cast
                        // throws. The catch then skips only the margin reset, since the panels and
                        // map were already changed above.
                        val relativeParams = fragment.rlMapLay?.layoutParams as RelativeLayout.LayoutParams
                        relativeParams.setMargins(0, 0, 0, 0)
                        fragment.rlMapLay?.layoutParams = relativeParams
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        } else {
            Global.customDialog(fragment.activity , Global.serverError)

        }
    }

    override fun failure(error: String) {
        try {
            // Any error text naming ConnectException shows the no-internet alert, and anything
            // else shows the server error with the raw text on a new line.
            if (error.contains("ConnectException")) {
                Global.showAlertDialogNoInternet(fragment.activity)
            } else {
                Global.customDialog(fragment.activity, Global.serverError + "\n" + error)
            }

        } catch (e: Exception) {
            // If showing either dialog throws, the bare error text is shown instead.
            Global.customDialog(fragment.activity, error)
        }
    }
}
