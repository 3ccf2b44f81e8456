/*
 * Builds the picked-order request from `Global` values, turns `expectedTimeToShippedOrder` into a
 * seconds string, and posts it to `Global.DURL`. `secondNotificationData` fills the map and picks
 * how to derive the time, then hands it to `secondNotificationAPICall`. Both read companion state
 * that must be set before the call.
 */
package android.deliveryboy.com.fragments

import android.app.Dialog
import android.deliveryboy.com.utils.Global
import android.location.LocationListener
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient

// Picked-order notification flow: building the request map, normalising the expected
// time value, and sending it through the second notification API call.
class HomeMapFragment : Fragment(),
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, LocationListener {

    private fun secondNotificationData() {
        dialog?.show()

        val data = HashMap<String,String>()
        try {
            data["method"] = "deliveryboyPickedOrder"
            data["appId"] = Global.appId
            data["pageId"] = Global.pageIdentifire
            data["deliveryBoyId"] = Global.deliveryBoyId
            data["orderId"] = Global.notificationOrderId
            data["lat"] = Global.userLatitude
            data["long"] = Global.userLongitude
            data["lang"] = Global.lang


            // The value is split on "#". A second part other than "0" is sent as is, so "10
            // min#600" sends "600". If there is no second part, `[1]` throws and the catch leaves
            // the key unset.
            if(expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]!="0"){
                data["expectedTimeToShippedOrder"] = expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]

            }else if(expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].contains("min")){
                // Digits of the whole value are kept and multiplied by 60 to give seconds.
                var timeset: String= expectedTimeToShippedOrder.replace("\\D+".toRegex(), "")

                data["expectedTimeToShippedOrder"] = ""+Integer.parseInt(timeset).times(60)
            }else if(expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].contains("sec")){
                var timeset: String= expectedTimeToShippedOrder.replace("\\D+".toRegex(), "")

                data["expectedTimeToShippedOrder"] = ""+Integer.parseInt(timeset)
            }
        }
        catch (ex :Exception) {
            Log.e("deliveryboyPickedOrder ", ex.toString());
        }

        println("deliveryboyPickedOrder : "+data)
        // This is the fallback when the try set no time. "Min" or "min" values become seconds, for
        // example "15 Min" gives "15", then "900". Anything else is taken as seconds. `parseInt`
        // here is outside any catch, so a value with no digits throws.
        if(data.containsKey("expectedTimeToShippedOrder")){
            secondNotificationAPICall(data)
        }else{
            if(expectedTimeToShippedOrder.contains("Min")||expectedTimeToShippedOrder.contains("min")){
                var timeset: String= expectedTimeToShippedOrder.replace("\\D+".toRegex(), "")
                data["expectedTimeToShippedOrder"] = ""+Integer.parseInt(timeset).times(60)
            }else{
                data["expectedTimeToShippedOrder"] = ""+Integer.parseInt(expectedTimeToShippedOrder.replace("\\D+".toRegex(), ""))
            }
            secondNotificationAPICall(data)
        }


    }

    private fun secondNotificationAPICall(data: Map<String, String>) {
        val objApiCall = SecondNotificationApiCallBack(this)


        val getData = HashMap<String, String>()
        try {
            for (key in data.keys) {
                // Each value is UTF-8 encoded, then decoded as ISO-8859-1 into `getData`. A null
                // value becomes an empty string.
                getData.put(key, String((data[key] ?: "").toByteArray(Charsets.UTF_8), charset("ISO-8859-1")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The request is sent with the original parameters, not the re-encoded copy.
        Global.makeHTTPRequest(Global.DURL, data, activity, objApiCall)

    }

    companion object {
        /**
         * Shown when the request starts. If null, nothing is shown.
         */
        private var dialog: Dialog? = null
        private var expectedTimeToShippedOrder =""
    }

}
