/*
 * On a failed request, closes the shared HomeMapFragment progress dialog so the user is no longer
 * left waiting, and tells the user that the request failed.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.utils.Global
import com.android.volley.Response
import com.android.volley.VolleyError

internal object FourthNotificationErrorListener : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        HomeMapFragment.dialog?.dismiss()
        Global.customDialog(HomeMapFragment.dialog?.context, Global.serverError + "\n" + error)
    }
}
