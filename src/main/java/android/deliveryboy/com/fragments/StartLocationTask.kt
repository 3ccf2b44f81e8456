/*
 * Starts location tracking for HomeMapFragment. The background step only posts to the UI thread,
 * and two seconds later it checks the shared Global.mGoogleApiClient. If the client is already
 * connected, location updates start at once. connect() is called on every run.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.utils.Global
import android.os.AsyncTask
import android.os.Handler

internal class StartLocationTask(private val fragment: HomeMapFragment) : AsyncTask<String, String, String>() {
    protected override fun doInBackground(vararg params: String): String {
        if (fragment.activity != null) {
            fragment.activity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    try {
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                // Global.mGoogleApiClient must be non-null when this delayed
                                // Runnable fires, because the surrounding try covers only the
                                // posting.
                                if (Global.mGoogleApiClient!!.isConnected) {
                                    fragment.startLocationUpdates()
                                }
                                // connect() runs even when the client is already connected. When
                                // it was not connected, updates are not started here.
                                Global.mGoogleApiClient!!.connect()
                            }
                        }, 2000)
                    } catch (e: Exception) {
                    }
                }
            })
        }

        return ""
    }
}
