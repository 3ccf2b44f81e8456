/*
 * Requests a driving route between two points from the Google Directions web API and converts it
 * into a blue polyline 10 px wide. The URL takes its units and key from Global,
 * OkHttpRequestClient reads the response, and PathJSONParser turns it into lists of maps holding
 * "lat"/"lng" strings. Every exception is printed, not thrown, so the caller receives either the
 * options built so far or null.
 */
package android.deliveryboy.com.utils

import android.graphics.Color
import android.text.TextUtils
import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions

import org.json.JSONObject

class GMapV2Direction {
    /**
     * Kept between calls, so a failed later call returns the polyline from an earlier call, or
     * null if there was none.
     */
    var polyLineOptions: PolylineOptions? = null

    fun getRoute(start: LatLng, end: LatLng): PolylineOptions? {

        // Any units value other than "mile" produces metric, including values that are neither
        // "km" nor "mile".
        var calculationType = "metric"

        if (Global.units.equals("km")) {
            calculationType = "metric"
        } else if (Global.units.equals("mile")) {
            calculationType = "imperial"
        }

        val url =
            ("https://maps.googleapis.com/maps/api/directions/json?origin=" + start.latitude + "," + start.longitude +
                    "&destination=" + end.latitude + "," + end.longitude + "&sensor=false&units=" + calculationType + "&mode=driving&key=" + Global.mapkey +
                    "&language=en")

        Log.i("GOOGLE URL Route", url)
        try {
            val jsonString: String = OkHttpRequestClient.readMapUrlAPI(url)
            try {
                var routes: List<List<HashMap<String, String>>>? = null
                try {
                    // An empty or unparsable response leaves routes null, so the `!!` below throws
                    // and the outer catch returns the earlier value.
                    if (!TextUtils.isEmpty(jsonString)) {
                        val json = JSONObject(jsonString)
                        routes = PathJSONParser().parse(json)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    if (routes!!.isNotEmpty()) {
                        // traversing through routes
                        for (i in routes.indices) {
                            val points = ArrayList<LatLng>()
                            // A fresh instance is made for each route, so with several routes only
                            // the last one is returned.
                            polyLineOptions = PolylineOptions()
                            val path = routes[i]
                            for (j in path.indices) {
                                val point = path[j]
                                // A point map missing "lat" or "lng" throws here, which leaves the
                                // fresh, still-empty instance as the result.
                                val lat = point["lat"]!!.toDouble()
                                val lng = point["lng"]!!.toDouble()
                                val position = LatLng(lat, lng)
                                points.add(position)
                            }
                            polyLineOptions!!.addAll(points)
                            polyLineOptions!!.width(10f)
                            polyLineOptions!!.color(Color.BLUE)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return polyLineOptions
    }
}
