/*
 * Fetches a route between two points with GMapV2Direction on a background thread. On the main
 * thread it then clears the shared map and, about a second later, hands this task to
 * HomeMapFragmentDrawPolyLineNewRunnable to draw markers and the line. Text from any fetch
 * exception is collected in errors and returned as the result, which onPostExecute does not read.
 * The shared progress dialog is dismissed on the failure paths here and by the runnable otherwise.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.utils.GMapV2Direction
import android.os.AsyncTask
import android.os.Handler
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

class HomeMapFragmentDrawPolyLineNewTask(
    val end: LatLng?,
    val start: LatLng?
) :
    AsyncTask<Void, String, String>() {
    /**
     * Written on the background thread and read later by the runnable. It stays null when either
     * point is null or the fetch throws.
     */
    var rectLine: PolylineOptions? = null
    var errors = StringBuilder()

    override fun doInBackground(vararg params: Void?): String {

        try {
            var md = GMapV2Direction()
            rectLine = if (end != null && start != null) md.getRoute(start, end) else null
        } catch (e: Exception) {
            e.printStackTrace()
            errors.append(e.toString())
            if (HomeMapFragment.dialog != null) {
                if (HomeMapFragment.dialog?.isShowing == true) HomeMapFragment.dialog?.dismiss()
            }
        }


        return errors.toString()
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)

        // The drawing step is scheduled even if the fetch itself failed, as long as both points
        // exist.
        if (start != null && end != null) {
            try {

                HomeMapFragment.googleMap?.clear()


                var builder = LatLngBounds.Builder();
                builder.include(start);
                builder.include(end);


                var cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    100
                )

                // The runnable reads start, end and rectLine from this task, about 1000 ms after
                // the map was cleared.
                Handler().postDelayed(HomeMapFragmentDrawPolyLineNewRunnable(this), 1000)


            } catch (e: Exception) {

                e?.printStackTrace()
                if (HomeMapFragment.dialog != null) {
                    if (HomeMapFragment.dialog?.isShowing == true) HomeMapFragment.dialog?.dismiss()
                }
            }
        } else {
            // Without both points nothing can be drawn, so only the dialog is closed.
            if (HomeMapFragment.dialog != null) {
                if (HomeMapFragment.dialog?.isShowing == true) HomeMapFragment.dialog?.dismiss()
            }
        }
    }
}
