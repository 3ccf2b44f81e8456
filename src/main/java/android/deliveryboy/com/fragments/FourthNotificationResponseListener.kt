/*
 * Handles a Volley network reply by closing the shared HomeMapFragment progress dialog and parsing
 * the body as JSON. Only a status of "1" goes on: the toolbar title is reset, and a non-cancelable
 * alert shows the server's msg. Any other status, or a body that fails to parse, is reported
 * through Global.customDialog and ends the method. Pressing OK on the alert clears
 * HomeMapFragment.orderOnProcess and switches the fragment's layouts back to the available state.
 */
package android.deliveryboy.com.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.Global
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.volley.NetworkResponse
import com.android.volley.Response

import org.json.JSONObject

internal class FourthNotificationResponseListener(private val fragment: HomeMapFragment) : Response.Listener<NetworkResponse> {

    override fun onResponse(response: NetworkResponse) {
        // Kotlin's String(ByteArray) decodes the body as UTF-8.
        val resultResponse = String(response.data)
        try {
            // The dialog is dismissed before parsing, so it closes whatever the outcome.
            HomeMapFragment.dialog?.dismiss()
            val responseObject = JSONObject(resultResponse)
            // optString returns an empty string for a missing key, so a reply without a status
            // counts as a failure.
            if (responseObject.optString("status") == "1") {

            } else {
                Global.customDialog(fragment.activity, JSONObject(resultResponse).optString("msg"))
                return
            }
        } catch (e: Exception) {
            // A parse error shows the exception message, and the return skips the title reset and
            // the alert.
            Global.customDialog(fragment.activity, e.message)
            return
        }

        try {
            // A null toolbar makes the cast below throw; that error is only printed and does not
            // stop the alert.
            val toolbar: Toolbar? = fragment.toolbar
            (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView).text = Global.pageLanguageSetting.optString("dhome")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // activity must be non-null; otherwise the !! throws and the catch below reports it.
            val builder1 = AlertDialog.Builder(fragment.activity!!)
            // With the dialog non-cancelable, OK is the only way to close it, so the layout reset
            // always runs.
            builder1.setCancelable(false)
            builder1.setTitle(Global.appName)
            builder1.setMessage(JSONObject(resultResponse).optString("msg"))
            builder1.setPositiveButton(
                    Global.OK,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, id: Int) {
                            HomeMapFragment.orderOnProcess = false
                            fragment.payLay?.visibility = View.GONE
                            fragment.availableRl?.visibility = View.VISIBLE
                            fragment.acceptRl?.visibility = View.GONE
                            // The cast assumes rlMapLay sits in a RelativeLayout; its margins go
                            // back to zero once the pay panel is hidden.
                            val params1 = fragment.rlMapLay?.layoutParams as RelativeLayout.LayoutParams
                            params1.setMargins(0, 0, 0, 0)
                            fragment.rlMapLay?.layoutParams = params1
                        }
                    })
            val alert11 = builder1.create()
            alert11.show()
        } catch (e: Exception) {
            Global.customDialog(fragment.activity, e.message)
        }

    }
}
