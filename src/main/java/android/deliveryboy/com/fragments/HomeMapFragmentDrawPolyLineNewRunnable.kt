/*
 * Runs on the main thread after a route fetch. It adds Start and Destination markers and draws the
 * task's polyline on the shared map. It then sets the drawn flag, registers a load callback that
 * zooms to the start, and closes the progress dialog if it is showing.
 */
package android.deliveryboy.com.fragments

import com.google.android.gms.maps.model.MarkerOptions

class HomeMapFragmentDrawPolyLineNewRunnable(
    val task: HomeMapFragmentDrawPolyLineNewTask
) : Runnable {


    override fun run() {
        HomeMapFragment.googleMap?.addMarker(MarkerOptions().position(this.task.start).title("Start"))
        HomeMapFragment.googleMap?.addMarker(MarkerOptions().position(this.task.end).title("Destination"))

        try {

            HomeMapFragment.googleMap?.addPolyline(this.task.rectLine)
            // When rectLine is null the !! throws. The catch then lets the flag, callback and
            // dialog steps below still run.
            println("GoogleMap PolyLine : " + this.task.rectLine!!)

        } catch (e: Exception) {
            e?.printStackTrace()

        }

        HomeMapFragment.isDrawPolyline = true
        // The callback gets this runnable so it can read task.start later.
        HomeMapFragment.googleMap?.setOnMapLoadedCallback(HomeMapFragmentDrawPolyLineNewMapLoadedCallback(this))

        if (HomeMapFragment.dialog != null) {
            if (HomeMapFragment.dialog?.isShowing == true) HomeMapFragment.dialog?.dismiss()
        }


    }
}
