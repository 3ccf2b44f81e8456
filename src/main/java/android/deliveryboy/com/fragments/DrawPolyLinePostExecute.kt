/*
 * Puts start and destination markers and the rectLine polyline from the given
 * HomeMapFragmentDrawPolyLineTask onto the shared googleMap. It then marks the route as drawn,
 * closes the loading dialog and applies the given camera update once the map reports that it has
 * loaded.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.fragments.HomeMapFragment.Companion.dialog
import android.deliveryboy.com.fragments.HomeMapFragment.Companion.isDrawPolyline
import android.deliveryboy.com.fragments.HomeMapFragment.Companion.googleMap
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.MarkerOptions

class DrawPolyLinePostExecute(private val outer: HomeMapFragmentDrawPolyLineTask, private val cameraUpdate: CameraUpdate) : Runnable {
    override fun run() {
        googleMap?.addMarker(MarkerOptions().position(outer.start).title("Start"))
        googleMap?.addMarker(MarkerOptions().position(outer.end).title("Destination"))
        try {
            googleMap?.addPolyline(outer.rectLine)
            // If rectLine is null, the !! throws here; the catch below absorbs it, so isDrawPolyline
            // is still set.
            println("GoogleMap PolyLine : " + outer.rectLine!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This flag is set even when googleMap is null and nothing was drawn.
        isDrawPolyline = true
        dialog?.dismiss()

        googleMap?.setOnMapLoadedCallback {
            try {
                googleMap?.animateCamera(cameraUpdate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
