/*
 * Shows the delivery user's position on a Google map and lets the user attach images to cells of a
 * grid. onStart hands start-up work to OnStartTask, and drawPolyLine hands route drawing to
 * DrawPolyLineTask. buildGoogleApiClient registers this fragment for the client's connection
 * callbacks, and createLocationRequest sets the update rate. onActivityResult handles a
 * location-settings result that restarts updates, an image read from mediaFilePath, and an image
 * picked by Uri; both image paths decode, crop and show the bitmap in the grid's selected cell.
 * The map, dialog, request and polyline flag live in the companion object, so every instance
 * shares them, and the receiver is registered in onResume and unregistered in onPause.
 */
package android.deliveryboy.com.fragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.GPSTrackerNew
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.PathUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationListener
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import java.io.File

/**
 * Implements the Play services connection callbacks and the platform LocationListener, so this one
 * object can be passed to GoogleApiClient and to location sources.
 */
class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {
    var apiCallBack1: ApiCallback<String>? = null
    /**
     * When true, the next onResume dismisses the shared dialog and resets this flag to false.
     */
    private var userCalled = false
    private var intentFilter: IntentFilter? = null
    /**
     * Registered together with intentFilter in onResume and unregistered in onPause, and only when
     * it is non-null.
     */
    private var receiver: BroadcastReceiver? = null
    private var activity: Activity? = null
    /**
     * Path of the file that onActivityResult decodes for request code 12345; it also becomes the
     * tag of the picked image view.
     */
    private var mediaFilePath: String? = null
    override fun onStart() {
        super.onStart()
        // Runs every time the fragment becomes visible, and the task receives this fragment.
        OnStartTask(this@HomeMapFragment).execute()
    }

    /**
     * Calls on one instance run one at a time because the method locks on the fragment.
     */
    @Synchronized
    internal  fun buildGoogleApiClient() {
        Log.i("Building", "Building GoogleApiClient")
        // The client is kept in Global and built from this fragment's activity, with the location
        // and Places geo data APIs, and this fragment as both the success and the failure
        // callback.
        Global.mGoogleApiClient = activity?.let {
            GoogleApiClient.Builder(it).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).addApi(Places.GEO_DATA_API)
                .build()
        }
        // Connecting is asynchronous, so the outcome arrives later through the callbacks
        // registered above.
        Global.mGoogleApiClient.connect()

    }

    private fun createLocationRequest() {
        // Asks for an update every 30000 ms but accepts one as often as every 15 * 1000 = 15000
        // ms, at high accuracy, and stores the request in the shared companion field.
        mLocationRequest = LocationRequest()
        mLocationRequest?.setInterval(30000)
        mLocationRequest?.setFastestInterval((15 * 1000).toLong())
        mLocationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Reads the settings states from the returned intent; only RESULT_OK restarts updates, and
        // any other result code does nothing.
        if (requestCode == 199) {
            LocationSettingsStates.fromIntent(data!!)
            when (resultCode) {
                Activity.RESULT_OK ->                     // All required changes were successfully made
                    startLocationUpdates()


            }
        }else if (resultCode == Activity.RESULT_OK) {
            // Other request codes are handled only on RESULT_OK: 12345 reads the file at
            // mediaFilePath, and every other code treats the Uri in data as a picked image.
            if (requestCode == 12345) {
                try {
                    val bitmapOptions = BitmapFactory.Options()
                    // A sample size of 2 decodes at half width and half height, so a 4000x3000
                    // file becomes a 2000x1500 bitmap; the Uri branch uses 1 and keeps full size.
                    bitmapOptions.inSampleSize = 2
                    var bitmap = BitmapFactory.decodeFile(mediaFilePath.toString(), bitmapOptions)
                    // Scaling to the bitmap's own width and height with filtering produces a
                    // same-size copy, which Global.CenterCrop then crops.
                    bitmap = Bitmap.createScaledBitmap(
                        bitmap, bitmap.width, bitmap.height, true
                    )
                    bitmap = Global.CenterCrop(bitmap)
                    // The target cell is the grid child at the adapter's selectedImage index;
                    // child 1 of the cell holds the preview, and child 0 holds the view that the
                    // cross button shows again.
                    val selectedcell = if (gridView != null) gridView?.getChildAt((gridView?.getAdapter() as CustomGrid).selectedImage) else null
                    val RlImage2 = (selectedcell as ViewGroup).getChildAt(1)
                    RlImage2.setVisibility(View.VISIBLE)
                    val selectedImg = RlImage2.findViewById<View>(R.id.picked_imv)
                    // The view's tag holds the file path, and the cross button resets it to an
                    // empty string along with the background.
                    selectedImg.tag = "" + mediaFilePath
                    val imageUploadCross =
                        RlImage2.findViewById<View>(R.id.cancel_image_upload)
                    // Cancelling clears the picture, shows child 0 and hides child 1, which
                    // returns the cell to its empty state.
                    imageUploadCross.setOnClickListener(View.OnClickListener {
                        selectedImg.setBackgroundResource(0)
                        selectedImg.tag = ""
                        val selectedcell = if (gridView != null) gridView?.getChildAt((gridView?.getAdapter() as CustomGrid).selectedImage) else null
                        val RlImage1 = (selectedcell as ViewGroup).getChildAt(0)
                        RlImage1.setVisibility(View.VISIBLE)
                        RlImage2.setVisibility(View.GONE)
                    })
                    // On Samsung devices the bitmap goes through Global.rotateSamsungImage,
                    // together with its source path, before it becomes the background.
                    if (Build.MANUFACTURER == "samsung") {
                        selectedImg.setBackgroundResource(0)
                        selectedImg.setBackgroundDrawable(
                            BitmapDrawable(
                                Global.rotateSamsungImage(
                                    mediaFilePath.toString(), bitmap
                                )
                            )
                        )
                    } else {
                        val bitmapDrawable = BitmapDrawable(bitmap)
                        selectedImg.setBackgroundResource(0)
                        selectedImg.setBackgroundDrawable(
                            BitmapDrawable(
                                Global.rotateSamsungImage(
                                    mediaFilePath.toString(), bitmap
                                )
                            )
                        )
                    }
                } catch (e: Exception) {
                    // Any failure in decoding or in the cell lookup is only printed, so the result
                    // is otherwise dropped.
                    e.printStackTrace()
                }
            } else {
                try {
                    val selectedImageUri: Uri? = data?.getData()
                    // Resolves the Uri to a file path by trying the helpers in turn:
                    // Global.getPath, then a retry for Uris whose text contains
                    // /storage/emulated/0/, then getPathnew, getPathFile, getPath and
                    // PathUtils.getPath; the first non-null result wins.
                    var docId: String? = Global.getPath(selectedImageUri, activity)
                    if (null == docId) {
                        if ((selectedImageUri.toString()).contains("/storage/emulated/0/")) {
                            docId = selectedImageUri?.let { Global.getPath(it, activity) }
                        }
                    }
                    if (null == docId) {

                        // If the fallback chain throws, docId becomes an empty string, decodeFile
                        // then returns null, and reading its width throws into the outer catch.
                        docId = try {
                            var realPath: String? = Global.getPathnew(selectedImageUri, activity)
                            if (null == realPath) {
                                realPath = Global.getPathFile(activity, selectedImageUri)
                                if (null == realPath) {
                                    realPath = Global.getPath(selectedImageUri, activity)
                                    if (null == realPath) {
                                        realPath = PathUtils.getPath(activity, selectedImageUri)
                                    }
                                }
                            }
                            realPath
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                    }
                    val bitmapOptions = BitmapFactory.Options()
                    // A sample size of 1 decodes the picked image at full resolution.
                    bitmapOptions.inSampleSize = 1
                    var bitmap = BitmapFactory.decodeFile(docId, bitmapOptions)
                    bitmap = Bitmap.createScaledBitmap(
                        bitmap, bitmap.width, bitmap.height, true
                    )
                    bitmap = Global.CenterCrop(bitmap)
                    val selectedcell = if (gridView != null) gridView?.getChildAt((gridView?.getAdapter() as CustomGrid).selectedImage) else null
                    val RlImage2 = (selectedcell as ViewGroup).getChildAt(1)
                    RlImage2.setVisibility(View.VISIBLE)
                    val selectedImg =
                        RlImage2.findViewById<View>(R.id.picked_imv)
                    selectedImg.tag = "" + docId
                    val imageUploadCross =
                        RlImage2.findViewById<View>(R.id.cancel_image_upload)
                    imageUploadCross.setOnClickListener(View.OnClickListener {
                        selectedImg.setBackgroundResource(0)
                        selectedImg.tag = ""
                        val selectedcell = if (gridView!= null) gridView?.getChildAt((gridView?.getAdapter() as CustomGrid).selectedImage) else null
                        val RlImage1 = (selectedcell as ViewGroup).getChildAt(0)
                        RlImage1.setVisibility(View.VISIBLE)
                        RlImage2.setVisibility(View.GONE)
                    })
                    // Only Samsung devices rotate the bitmap here; other devices use the cropped
                    // bitmap as it is.
                    if (Build.MANUFACTURER == "samsung") {
                        selectedImg.setBackgroundResource(0)
                        selectedImg.setBackgroundDrawable(
                            BitmapDrawable(
                                Global.rotateSamsungImage(
                                    docId, bitmap
                                )
                            )
                        )
                    } else {
                        selectedImg.setBackgroundResource(0)
                        selectedImg.setBackgroundDrawable(BitmapDrawable(bitmap))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // This check runs after the image branches, so a result with code 1 first passes
            // through the Uri branch; the File is built from the Uri's path, and only its name is
            // logged.
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    val file = data?.getData()?.let { File(it.path) }
                    Log.d("", "File : " + file?.getName())
                }
            }
        }
    }

    internal   fun startLocationUpdates() {
        // If fine location is missing, asks for it with request code 100: through the activity
        // when a rationale should be shown, otherwise through the fragment, so the fragment
        // receives the answer. The code below reads Global.gps whatever the outcome.
        if (ActivityCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                    100
                )
            } else {

                requestPermissions(
                    arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                    100
                )
            }
        } else {
            println("location changes")
        }
        if (Global.gps != null) Global.gps.getLocation()
        try {

            // With no fix, both coordinates fall back to 0.0, and the marker branch treats a
            // latitude of 0.0 as no location.
            val latLng = LatLng(Global.gps.getLocation()?.latitude ?: 0.0, Global.gps.getLocation()?.longitude ?: 0.0)
                // While a route is being drawn, only the camera moves, to zoom 12 facing north, so
                // no marker is placed over the route.
                if (isDrawPolyline) {

                    googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                    val cameraPosition = CameraPosition.Builder().target(latLng)
                        .zoom(12f) .bearing(0f).build()
                    googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

                } else {

            if (latLng.latitude != 0.0) {

                // Adds a marker with an empty title, then moves and zooms the camera; the later
                // animation ends tilted 80 degrees at zoom 12.
                googleMap?.addMarker(MarkerOptions().position(latLng).title(""))
                googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                val zoom = CameraUpdateFactory.zoomTo(12f)
                googleMap?.animateCamera(zoom)


                val cameraPosition = CameraPosition.Builder().target(latLng)
                    .tilt(80f)
                    .zoom(12f)                   // Sets the zoom

                    .bearing(0f)

                    .build()

                   googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                   println("==================startLocationUpdates HomeMapFragment=============")

            }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    internal  fun drawPolyLine(sourceLatLng: LatLng, destinationLatLng: LatLng?) {
        // The destination may be null; both points go to the task unchanged.
        DrawPolyLineTask(this@HomeMapFragment,sourceLatLng,destinationLatLng).execute()
    }


    /**
     * Returns without action for a null map or a null or empty route; otherwise animates to the
     * route's first point at zoom 10, facing north.
     */
    fun zoomRoute(googleMap: GoogleMap?, lstLatLngRoute: List<LatLng>?) {

        if (googleMap == null || lstLatLngRoute == null || lstLatLngRoute.isEmpty()) return

        var boundsBuilder: LatLngBounds.Builder? = null
        boundsBuilder = LatLngBounds.Builder()
        for (latLngPoint in lstLatLngRoute) boundsBuilder.include(latLngPoint)

        boundsBuilder.build()
        googleMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                    .target(lstLatLngRoute[0])
                    .zoom(10f)
                    .bearing(0f)
                    .build()
            )
        )
    }


    /**
     * These fields are shared by every instance and outlive any single fragment or its view.
     */
    companion object {
        private var isDrawPolyline = false
        private var dialog: Dialog? = null
        private var googleMap: GoogleMap? = null
        private var mLocationRequest: LocationRequest? = null
    }

    override fun onResume() {
        super.onResume()
        if (userCalled) {
            dialog?.dismiss()
            userCalled = false
        }
        try {
            // A new tracker is made on each resume; when it has a fix, its coordinates are wrapped
            // in a Location and passed to onLocationChanged as if a listener had delivered them.
            val gpstn = GPSTrackerNew(context)
            if (gpstn.canGetLocation()) {
                gpstn.getLongitude()
                gpstn.getLatitude()
                val location = Location("")
                location.setLatitude(gpstn.getLatitude())
                location.setLongitude(gpstn.getLongitude())
                onLocationChanged(location)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (receiver != null) {
                // Registration happens only when a receiver exists, and any error is printed so
                // that resuming continues.
                getActivity()?.registerReceiver(receiver, intentFilter)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            if (receiver != null) {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which the catch below absorbs.
                getActivity()?.unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
