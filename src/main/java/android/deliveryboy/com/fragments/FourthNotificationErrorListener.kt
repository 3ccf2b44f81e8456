/*
 * On a failed request, closes the shared HomeMapFragment progress dialog so the user is no longer
 * left waiting, but shows no message.
 */
package android.deliveryboy.com.fragments

import com.android.volley.Response
import com.android.volley.VolleyError

internal object FourthNotificationErrorListener : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        val networkResponse = error.networkResponse
        HomeMapFragment.dialog?.dismiss()
    }
}
