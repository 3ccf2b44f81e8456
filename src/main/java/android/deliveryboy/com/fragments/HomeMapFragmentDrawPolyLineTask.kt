/*
 * Runs a route task tied to a fragment instance. It shows the shared dialog before starting and
 * fetches the route between start and end in the background. Then, on the main thread, it sets
 * margins on the fragment's map layout, clears the map and builds a camera update that fits both
 * points. Finally it posts DrawPolyLinePostExecute with this task and that update after one
 * second.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.utils.GMapV2Direction
import android.os.AsyncTask
import android.os.Handler
import android.widget.RelativeLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

class HomeMapFragmentDrawPolyLineTask(
    private val fragment: HomeMapFragment,
    val start: LatLng,
    val end: LatLng
) : AsyncTask<Void, String, String>() {

    var rectLine: PolylineOptions? = null
    var errors = StringBuilder()

    override fun onPreExecute() {
        super.onPreExecute()
        HomeMapFragment.dialog?.show()
    }

    override fun doInBackground(vararg params: Void): String {

        try {
            var md = GMapV2Direction()
            // Both points are non-null here, so only an exception leaves rectLine null. Its text
            // goes into errors, which becomes the result.
            rectLine = md.getRoute(start, end)
        } catch (e: Exception) {
            e.printStackTrace()
            errors.append(e.toString())
        }

        return errors.toString()
    }


    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        try {


            // The cast throws if rlMapLay is null or its params are not RelativeLayout ones. The
            // catch then skips the clear and the delayed draw.
            val params = fragment.rlMapLay?.getLayoutParams() as RelativeLayout.LayoutParams
            // The margins are in pixels: 400 at the top, 100 at the bottom, and zero on both
            // sides.
            params.setMargins(0, 400, 0, 100);
            fragment.rlMapLay?.setLayoutParams(params)


            HomeMapFragment.googleMap?.clear()


            var builder = LatLngBounds.Builder();
            builder.include(start);
            builder.include(end);


            // The 100 is the padding in pixels kept between the two points' bounds and the map
            // edges.
            var cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                builder.build(),
                100
            )


            Handler().postDelayed(DrawPolyLinePostExecute(this, cameraUpdate), 1000)



        } catch (e: Exception) {

            e?.printStackTrace()
        }
    }





}
