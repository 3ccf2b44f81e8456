/*
 * Prepares the Google map for HomeMapFragment. The background step only hops to the UI thread, and
 * all of the work runs there one second later. That work checks connectivity and either shows an
 * alert that finishes the activity, or builds the location settings and API client, finds or
 * creates the map fragment, checks Play Services and requests the map. The map is kept in the
 * static HomeMapFragment.googleMap, with its location layer and controls turned on, only when a
 * location permission has been granted.
 */
package android.deliveryboy.com.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.GoogleSettingsApi
import android.deliveryboy.com.utils.InternetConnection
import android.os.AsyncTask
import android.os.Handler

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.SupportMapFragment

internal class MapLoadTask(private val fragment: HomeMapFragment) : AsyncTask<String, String, String>() {

    /**
     * No real work happens off the main thread. The returned string is always empty.
     */
    protected override fun doInBackground(vararg params: String): String {

        // A detached fragment has a null activity, so the task then does nothing.
        if (fragment.activity != null) {
            fragment.activity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    // A Handler built without a looper binds to the current thread's looper, which
                    // is the main looper inside runOnUiThread, so the body runs there after 1000
                    // ms.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {

                            // With no connection, the alert shows Global.serverError and all map
                            // setup is skipped. OK then finishes the activity.
                            if (!InternetConnection.isInternetOn(fragment.activity!!)) {
                                val builder = AlertDialog.Builder(fragment.activity!!)
                                builder.setTitle(Global.appName)
                                builder.setMessage(Global.serverError)
                                builder.setPositiveButton(
                                        Global.OK, object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        fragment.activity?.finish()
                                    }
                                })
                                val alert11 = builder.create()
                                alert11.show()
                            } else {
                                try {


                                    // These run before the map fragment lookup, so the API client
                                    // exists before any map callback arrives.
                                    GoogleSettingsApi(fragment.activity!!)
                                    fragment.buildGoogleApiClient()

                                    // The lookup first checks the fragment's own child manager for
                                    // a map declared in its layout.
                                    val fm = fragment.childFragmentManager
                                    fragment.mSupportMapFragment = fm.findFragmentById(R.id.mapwhere) as SupportMapFragment?

                                    if (fragment.mSupportMapFragment == null) {
                                        // If none is found, a new SupportMapFragment replaces the
                                        // contents of mapwhere through the same child manager, so
                                        // it goes with this fragment's view. commit is
                                        // asynchronous, so the fragment is attached later.
                                        val fragmentManager = fragment.childFragmentManager
                                        val fragmentTransaction = fragmentManager?.beginTransaction()
                                        fragment.mSupportMapFragment = SupportMapFragment.newInstance()
                                        fragmentTransaction?.replace(R.id.mapwhere, fragment.mSupportMapFragment!!)?.commit()
                                    }

                                    // Play Services are checked only while no map has been stored
                                    // yet.
                                    if (HomeMapFragment.googleMap == null) {

                                        // Getting Google Play availability status

                                        val status = GooglePlayServicesUtil
                                                .isGooglePlayServicesAvailable(fragment.activity!!)

                                        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

                                            // This builds the Play Services error dialog for the
                                            // status, with request code 0.
                                            GooglePlayServicesUtil.getErrorDialog(status, fragment.activity, 0)
                                        }
                                    }

                                } catch (e: Exception) {
                                    // A setup failure is printed, and the flow still goes on to
                                    // request the map.
                                    e.printStackTrace()
                                }

                                // getMapAsync delivers the ready map later on the main thread.
                                if (fragment.mSupportMapFragment != null) {
                                    fragment.mSupportMapFragment?.getMapAsync { googleMap ->
                                        if (googleMap == null) {
                                            // A null map leaves HomeMapFragment.googleMap
                                            // unchanged.
                                            return@getMapAsync
                                        }

                                        // Either the fine or the coarse location permission is
                                        // enough. With neither, the map is not stored, because the
                                        // my-location layer needs one of them.
                                        if (ActivityCompat.checkSelfPermission(fragment.activity!!,
                                                        Manifest.permission.ACCESS_FINE_LOCATION) !=
                                                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(fragment.activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                                PackageManager.PERMISSION_GRANTED) {
                                            return@getMapAsync
                                        }
                                        // The map is kept in a static field, so every user of
                                        // HomeMapFragment shares this one instance.
                                        HomeMapFragment.googleMap = googleMap
                                        HomeMapFragment.googleMap?.isMyLocationEnabled = true
                                        HomeMapFragment.googleMap?.uiSettings?.isZoomControlsEnabled = true
                                        HomeMapFragment.googleMap?.uiSettings?.isMapToolbarEnabled = true
                                        HomeMapFragment.googleMap?.uiSettings?.isCompassEnabled = true
                                        HomeMapFragment.googleMap?.uiSettings?.isScrollGesturesEnabled = true
                                        HomeMapFragment.googleMap?.isBuildingsEnabled = true
                                    }
                                }
                            }
                        }
                    }, 1000)


                }
            })
        }

        return ""
    }
}
