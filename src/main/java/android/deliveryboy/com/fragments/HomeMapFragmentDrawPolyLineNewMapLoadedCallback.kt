/*
 * Once the map has finished loading, jumps the shared map to the route's start point and then
 * animates to a close, north-up view of it. Any exception from these map calls is printed and
 * ignored.
 */
package android.deliveryboy.com.fragments

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition

class HomeMapFragmentDrawPolyLineNewMapLoadedCallback(private val runnable: HomeMapFragmentDrawPolyLineNewRunnable) :
    GoogleMap.OnMapLoadedCallback {
    override fun onMapLoaded() {
        try {
            HomeMapFragment.googleMap?.moveCamera(CameraUpdateFactory.newLatLng(this.runnable.task.start))
            // Zoom 18 with bearing 0 gives a street-level view with north up, centred on the same
            // start point that moveCamera just jumped to.
            val cameraPosition: CameraPosition =
                CameraPosition.Builder().target(this.runnable.task.start).zoom(18f).bearing(0f)
                    .build()
            HomeMapFragment.googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
