/*
 * When run, builds and sends the deliveryboyAcceptOrder request, taking the order, device and
 * location values from Global and the expected times from HomeMapFragment's companion. Before
 * sending, it stores on the fragment an AcceptOrderCallback that holds this task, so the reply can
 * reach the same fragment.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.fragments.HomeMapFragment.Companion.expectedTimeToPickOrder
import android.deliveryboy.com.fragments.HomeMapFragment.Companion.expectedTimeToShippedOrder
import android.deliveryboy.com.utils.Global
import android.provider.Settings
import android.util.Log
import java.nio.charset.StandardCharsets

class BtnAcceptOrderTask(val fragment: HomeMapFragment) : Runnable{

    override fun run() {
        val params = HashMap<String, String>()
        try {
            params["method"] = "deliveryboyAcceptOrder"
            params["deviceType"] = "android"
            params["deviceToken"] = Global.deviceToken
            params["appId"] = Global.appId
            params["pageId"] = Global.pageIdentifire
            params["deliveryBoyId"] = Global.deliveryBoyId
            params["orderId"] = Global.notificationOrderId
            params["lat"] = Global.userLatitude
            params["long"] = Global.userLongitude
            params["lang"] = Global.lang
            params["deviceName"] = Global.getDeviceName()
            params["deviceId"] = Settings.Secure.getString(fragment.activity?.contentResolver, Settings.Secure.ANDROID_ID)

            // The second "#"-separated part is sent; "0" falls back to "60"
            if (expectedTimeToPickOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1] == "0")
                params["expectedTimeToPickOrder"] = "60"
            else
                params["expectedTimeToPickOrder"] = expectedTimeToPickOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]

            if (expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1] == "0")
                params["expectedTimeToShippedOrder"] = "60"
            else
                params["expectedTimeToShippedOrder"] = expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        } catch (e: Exception) {
            // The exception is only logged; the request below still goes out with whatever keys
            // were filled before the failure.
            Log.e("deliveryboyAcceptOrder ", e.toString())
        }


        // The callback keeps this task so it can reach fragment; it is stored on the fragment and
        // passed to the request.
        fragment.apiCallBack = AcceptOrderCallback(this)
        println("deliveryboyAcceptOrder param : $params")

        val param: HashMap<String, String> = HashMap()
        try {
            val iterator = params.keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next() as String? ?: ""
                val value: String = params.get(key) ?: ""
                // UTF-8 bytes read back as ISO-8859-1
                param[key] =
                    String(value.toByteArray(charset("UTF-8")), StandardCharsets.ISO_8859_1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Global.makeHTTPRequest(Global.DURL, params, fragment.activity, fragment.apiCallBack)
    }
}
