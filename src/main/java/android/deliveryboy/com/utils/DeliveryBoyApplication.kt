/*
 * Holds process-wide objects that onCreate creates: the application instance, a Volley request
 * queue, a GPSTracker stored in Global, and two service Intents. Every one is lateinit, so reading
 * it before onCreate has run throws UninitializedPropertyAccessException. Callers add network
 * requests through addToRequestQueue, which tags each request so it can be cancelled by tag later.
 */
package android.deliveryboy.com.utils

import android.app.Application
import android.content.Intent
import android.deliveryboy.com.networks.volley.Constants
import android.os.StrictMode
import android.text.TextUtils

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class DeliveryBoyApplication : Application() {

    val TAG: String by lazy { DeliveryBoyApplication::class.java.simpleName }

    lateinit var mRequestQueue: RequestQueue

    companion object {

        lateinit var serviceIntentGps: Intent
        lateinit var serviceIntentGpsNew: Intent

        fun getGPSServiceIntent(): Intent {
            return serviceIntentGps
        }

        fun getGPSServiceIntentNew(): Intent {
            return serviceIntentGpsNew
        }

        lateinit var mInstance: DeliveryBoyApplication
        fun getInstance(): DeliveryBoyApplication {
            return mInstance;
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that anything later in onCreate can already reach getInstance().
        mInstance = this;

        mRequestQueue = Volley.newRequestQueue(this)
        Global.gps = GPSTracker(this)
        serviceIntentGps = Intent(this, GPSTracker::class.java)
        serviceIntentGpsNew = Intent(this, GPSTrackerNew::class.java)

        // The builder has no detections enabled, so this installs a VM policy that checks nothing.
        StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                        .build());
    }

    fun getRequestQueue() : RequestQueue
    {
        return mRequestQueue
    }

    fun <T> addToRequestQueue(req: Request<T>, tag: String) {
        // Requests with an explicit tag go to the application's queue without retries
        val requestQueue = getRequestQueue()
        // An empty tag falls back to the class-name TAG, which groups the request with untagged
        // ones.
        req.setTag(if (TextUtils.isEmpty(tag)) TAG else tag)
        // The timeout is 300000 ms, which is five minutes per attempt, and the retry count comes
        // from Constants.
        req.setRetryPolicy(DefaultRetryPolicy(300000, Constants.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        println("mRequestQueue ${requestQueue.toString()}")
        requestQueue.add(req)
    }

    /**
     * Unlike the tagged overload, this one keeps whatever retry policy the request already has.
     */
    fun <T> addToRequestQueue(req: Request<T>) {
        req.setTag(TAG);
        getRequestQueue().add(req)
    }

}
