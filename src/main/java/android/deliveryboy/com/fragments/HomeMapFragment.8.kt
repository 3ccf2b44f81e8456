/*
 * Works out travel times and addresses for a delivery map screen and listens for device location.
 * getTime runs getTimeAsync off the main thread, which asks the Directions web service for the
 * duration between two "lat###lng" points. The raw "text#value" result is stored in a shared
 * companion field, its text part is shown in one of two edit fields, and then the shared dialog is
 * dismissed. getGeoCoder and getLocationFromAddress convert between coordinates and address text
 * with the platform Geocoder. Once the shared Google API client connects, onConnected checks
 * location settings and registers this fragment for GPS updates.
 */
package android.deliveryboy.com.fragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.deliveryboy.com.utils.Global
import android.location.Address
import android.location.Geocoder
import android.location.LocationListener
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Bundle
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {


    private var edt: EditText? = null
    private var ept: EditText? = null

    /**
     * Used as the Context for both Geocoder instances.
     */
    private var activity: Activity? = null


    // Both locations hold two coordinates separated by "###".
    // Returns "<duration text>#<duration value>", or "" on failure.
    private fun getTimeAsync(loc11: String, loc22: String): String {
        var expectedTimeResult = ""

        // Each location is split on "###" and its first two parts become "lat,lng"; for example
        // "12.9###77.5" gives origin=12.9,77.5. A location with fewer than two parts throws here,
        // before the try block, so the exception leaves the method.
        var expectedTime_URL = "https://maps.googleapis.com/maps/api/directions/json?origin=" +
                "${loc11.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]}," +
                "${loc11.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]}" +
                "&destination=" +
                "${loc22.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]}," +
                "${loc22.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]}" +
                "&key=" + Global.mapkey


        // Everything from "&key=" onward is cut off, so the logged URL never includes the key.
        println("GOOGLE URL : " + expectedTime_URL.substringBefore("&key="))


        try {
            var jsonArr: JSONObject? = null
            jsonArr = JSONObject(Global.makeHTTP_GETRequest(expectedTime_URL).toString())
            // Reads the first leg of the first route; a missing key or an empty array throws, is
            // caught below, and the result stays "".
            val disatance_Time_Array = jsonArr!!.getJSONArray("routes")!!
                    .getJSONObject(0)!!
                    .getJSONArray("legs")!!
                    .getJSONObject(0)
            // The duration's text is the readable form and its value is in seconds, so a result
            // looks like "15 mins#900".
            expectedTimeResult = disatance_Time_Array.getJSONObject("duration")!!.optString("text") + "#" + disatance_Time_Array.getJSONObject("duration")!!.optString("value")
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return expectedTimeResult
    }

    /**
     * flag == true sends the result to the pick-up time field; false or null sends it to the
     * shipping time field. Both location strings must be non-null or the background task throws.
     */
    fun getTime(loc11: String?, loc22: String?, flag: Boolean?) {
        object : AsyncTask<String, String, String>() {
            override fun doInBackground(vararg strings: String): String {
                return getTimeAsync(loc11!!, loc22!!)
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)

                try {
                    // Comparing with == true lets a null flag fall through to the shipped branch.
                    if (flag == true) {

                        expectedTimeToPickOrder = result
                        getEpt()?.isEnabled = false

                        // The part before "#" is the readable duration; if it is empty, as in
                        // "#900", the _d fallback text is shown instead.
                        if (expectedTimeToPickOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].length > 0) {
                            getEpt()?.setText(expectedTimeToPickOrder.split("#".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                        }
                        else {
                            getEpt()?.setText(expectedTimeToPickOrder_d)
                        }

                    } else {

                        expectedTimeToShippedOrder = result
                        if (expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].length > 0) {
                            getEdt()?.setText(expectedTimeToShippedOrder.split("#".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                        } else {
                            getEdt()?.setText(expectedTimeToShippedOrder_d)
                        }

                        // The field is made read-only after it is filled, so the driver cannot
                        // edit the fetched time.
                        getEdt()?.isEnabled = false


                    }

                } catch (e: Exception) {
                    // Any failure while filling the fields is only printed; the dialog below is
                    // still dismissed.
                    e.printStackTrace()
                }

                if (dialog != null) {
                    dialog!!.dismiss()
                }

                println("GOGGLE API : " + result)

            }

        }.execute()
    }


    /**
     * Reverse-geocodes one coordinate pair, given as decimal strings, and returns the first
     * address line of the first match. The lookup must yield at least one address, because index 0
     * is read after the try block.
     */
    fun getGeoCoder(latitude: String, longitude: String): String {


        var localeAdd: List<Address> = ArrayList()
        val geocoder = Geocoder(activity, Global.localGetDefault())

        try {
            localeAdd = geocoder.getFromLocation(java.lang.Double.parseDouble(latitude), java.lang.Double.parseDouble(longitude), 1)


        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val address = localeAdd[0].getAddressLine(0)
        localeAdd[0].locality
        localeAdd[0].adminArea
        localeAdd[0].countryName
        localeAdd[0].postalCode
        localeAdd[0].featureName

        return address
    }


    /**
     * Returns null when the geocoder gives a null list or when any step throws, such as an empty
     * result list or an IOException.
     */
    fun getLocationFromAddress(strAddress: String): LatLng? {

        var p1: LatLng? = null

        val coder = Geocoder(activity, Global.localGetDefault())
        val address: List<Address?>?

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5)
            if (address == null) {
                return null
            }
            val location = address[0]
            location!!.latitude
            location.longitude

            // The coordinates come from two separate single-result lookups, one for latitude and
            // one for longitude, so the name is geocoded three times in all.
            var data_real = coder.getFromLocationName(strAddress, 1)
            var first_height = data_real!!.get(0)!!.latitude

            data_real = coder.getFromLocationName(strAddress, 1)
            var fifth_longi = data_real!!.get(0)!!.longitude

            p1 = LatLng(first_height, fifth_longi)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return p1
    }


    override fun onConnectionSuspended(p0: Int) {
        // Reconnects the shared client, so onConnected runs again and repeats the settings check
        // and GPS registration.
        Global.mGoogleApiClient.connect()
    }


    override fun onConnected(p0: Bundle?) {
        createLocationRequest()

        var mLocationSettingsRequestBuilder: LocationSettingsRequest.Builder? = null

        if (mLocationRequest != null) {
            mLocationSettingsRequestBuilder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!)
        }

        if (mLocationSettingsRequestBuilder != null) {
            mLocationSettingsRequestBuilder.setAlwaysShow(true)
        }

        // The settings check is asynchronous; its callback runs later and independently of the GPS
        // registration further down this method.
        val result = LocationServices.SettingsApi.checkLocationSettings(Global.mGoogleApiClient, mLocationSettingsRequestBuilder?.build())

        result.setResultCallback { locationSettingsResult ->
            val status = locationSettingsResult.status

            // Only SUCCESS and RESOLUTION_REQUIRED are handled; any other status leaves location
            // updates unstarted.
            when (status!!.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> {
                    startLocationUpdates()
                }

                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        // Shows the system prompt to turn on location; the user's answer comes
                        // back to activity_2 with UPDATE_LOCATION_FOR_REQUEST_CODE.
                        status!!.startResolutionForResult(
                            (activity_2),
                            UPDATE_LOCATION_FOR_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }

                }
            }
        }

        val locationManager = getActivity()?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Returns without registering when there is no context or when neither fine nor coarse
        // location permission is granted.
        if ((context == null || ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)

                && (context == null || ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return
        }

        // Asks for GPS fixes at most every 10000 ms and only after a move of at least 10 metres,
        // delivered to this fragment as the LocationListener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10f, this)

    }

    companion object {



        private const val UPDATE_LOCATION_FOR_REQUEST_CODE = 199
        /**
         * Shared by all instances; getTime dismisses it when a time lookup finishes.
         */
        var dialog: Dialog? = null
        private var mLocationRequest: LocationRequest? = null
        /**
         * Both hold the raw "text#value" string from the latest lookup, or "" if that lookup
         * failed.
         */
        var expectedTimeToPickOrder = ""
        var expectedTimeToShippedOrder = ""
    }


}
