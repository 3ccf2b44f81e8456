/*
 * Handles device location fixes and picked-image previews for a delivery map screen. Each fix,
 * when a connection is available, is stored in Global, shown as a marker, and used to move the
 * shared map camera. A server location update is scheduled, the coordinates are published, and for
 * order status "3" or "4" a line is drawn toward the pickup or drop location. processCapturedImage
 * decodes the image at mediaFilePath and shows it in the grid cell picked by the adapter's
 * selectedImage, with a cancel control that restores the cell.
 */
package android.deliveryboy.com.fragments

import android.annotation.SuppressLint
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.InternetConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationListener
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    companion object {
        /**
         * The map sits in the companion object, so every instance of this fragment shares it. All
         * calls use ?. and are skipped while it is null.
         */
        @SuppressLint("StaticFieldLeak")
        private var googleMap: GoogleMap? = null
    }

    /**
     * Its adapter is cast to CustomGrid, whose selectedImage index chooses which child cell
     * processCapturedImage fills.
     */
    var gridView: GridView? = null

    @SuppressLint("MissingPermission")
    override fun onLocationChanged(location: Location) {
        // All of this handler, including writing coordinates to Global, runs only when
        // isInternetOn reports a connection. Otherwise the fix is dropped.
        if(InternetConnection.isInternetOn(requireActivity())) {
            Global.userLatitude = location.latitude.toString()
            Global.userLongitude = location.longitude.toString()

            val userPosition: LatLng = LatLng(location.latitude.toString().toDouble(),
                    location.longitude.toString().toDouble())
            // Each fix adds a new marker with an empty title, and earlier markers stay on the map
            // here.
            googleMap?.addMarker(MarkerOptions().position(userPosition).title(""))
            googleMap?.moveCamera(CameraUpdateFactory.newLatLng(userPosition))
            val zoom = CameraUpdateFactory.zoomTo(12f)
            googleMap?.animateCamera(zoom)

            // This full camera animation, with tilt 80, zoom 12 and bearing 0, follows the plain
            // zoom above and replaces it.
            val cameraPosition = CameraPosition.Builder()
                    .target(userPosition) // Sets the center of the map to the user's position
                    .tilt(80f)            // Sets the tilt of the camera to 80 degrees
                    .zoom(12f)           // Sets the zoom
                    .bearing(0f)        // Sets the orientation of the camera to north
                    .build()              // Creates a CameraPosition from the builder
            googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

            println("==================startLocationUpdates HomeMapFragment=============")

            /********************Store current states on the Server***********************/
            if(Global.userLatitude!="0.0") {
                // After 5000 ms the update is sent with "1", the stored loginLogoutStatus and the
                // activity at that moment, which may be null if the fragment has detached.
                Handler().postDelayed(Runnable {
                    Global.updateLocation("1", Global.loginResponseMap.get("loginLogoutStatus"), activity)
                }, 5000)
            }

            // Gets the same string coordinates that were stored in Global.
            publishData(location.latitude.toString(),location.longitude.toString())
            // Locations come either as "lat###lng" or as a plain address
            if (!TextUtils.isEmpty(Global.orderStatus) && Global.orderStatus.equals("3", true)) {
                // Any parse or drawing exception is caught and ignored, so a malformed pickup
                // value draws nothing.
                try {
                    if (Global.notificationPickupLocation.contains("###")) {
                        drawPolyLineNew(LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble()), LatLng(Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toDouble(), Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()))
                    }else{
                        drawPolyLineNew(LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble()), getLocationFromAddress(Global.notificationPickupLocation))
                    }
                } catch (e: Exception) {
                }
            }
            // Status "4" draws toward the drop location in the same way, but with no try block, so
            // a malformed value throws out of onLocationChanged.
            if (!TextUtils.isEmpty(Global.orderStatus) && Global.orderStatus.equals("4", true)) {
                if (Global.notificationDropLocation.contains("###")) {
                    drawPolyLineNew(LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble()), LatLng(Global.notificationDropLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toDouble(), Global.notificationDropLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()))
                }else{
                    drawPolyLineNew(LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble()), getLocationFromAddress(Global.notificationDropLocation))
                }
            }
            // Only when Global.gps has a non-zero latitude is the marker and camera sequence
            // repeated for this fix.
            if (Global.gps.latitude != 0.0) {
                val userPosition: LatLng = LatLng(location.latitude, location.longitude)
                googleMap?.addMarker(MarkerOptions().position(userPosition).title(""))
                googleMap?.moveCamera(CameraUpdateFactory.newLatLng(userPosition))
                val zoom = CameraUpdateFactory.zoomTo(12f)
                googleMap?.animateCamera(zoom)

                val cameraPosition = CameraPosition.Builder()
                        .target(userPosition) // Sets the center of the map to the user's position
                        .tilt(80f)            // Sets the tilt of the camera to 80 degrees
                        .zoom(12f)           // Sets the zoom
                        .bearing(0f)        // Sets the orientation of the camera to north
                        .build()              // Creates a CameraPosition from the builder
                googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

            }

        }
    }


    /**
     * actionOpenGalleryFile is lateinit, so calling this before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    fun getActionOpenGalleryFile(): ActivityResultLauncher<String> {
        return actionOpenGalleryFile
    }

    private var mediaFilePath: String? = null
    private lateinit var actionOpenGalleryFile: ActivityResultLauncher<String>

    private fun processCapturedImage() {
        try {
            val options = BitmapFactory.Options()
            // A sample size of 2 halves each dimension, so a 4000x3000 file decodes to 2000x1500,
            // a quarter of the pixels.
            options.inSampleSize = 2
            val bitmap: Bitmap = BitmapFactory.decodeFile(mediaFilePath.toString(), options)
            val scaledBitmap: Bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)

            val finalBitmap: Bitmap = Global.CenterCrop(scaledBitmap)

            // The cast to ViewGroup throws if there is no adapter or no child at selectedImage.
            // The catch below absorbs that.
            val viewGroup = (gridView?.adapter?.let { gridView?.getChildAt((it as CustomGrid).selectedImage) }) as ViewGroup

            // Child 1 is the preview container and child 0 is the original cell content. Showing 1
            // here, and restoring 0 on cancel, swaps between them.
            val rlChild = viewGroup.getChildAt(1)
            rlChild.visibility = View.VISIBLE

            val imageView: View = rlChild.findViewById(R.id.picked_imv)
            // The tag carries the chosen file path, and the cancel handler clears it to empty,
            // marking the cell as holding no image.
            imageView.tag = "" + mediaFilePath

            val closeImage: View = rlChild.findViewById(R.id.cancel_image_upload)

            closeImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    imageView.setBackgroundResource(0)
                    imageView.tag = ""
                    // The cell is looked up again at click time, so it uses whatever selectedImage
                    // is then, not the one from when the image was set.
                    val viewGroup = (gridView?.adapter?.let { gridView?.getChildAt((it as CustomGrid).selectedImage) }) as ViewGroup

                    val rlChild1 = viewGroup.getChildAt(0)
                    rlChild1.visibility = View.VISIBLE
                    rlChild.visibility = View.GONE
                }
            })
            // Both branches end by setting the background to rotateSamsungImage applied to the
            // cropped bitmap with the same path.
            if (android.os.Build.MANUFACTURER.equals("samsung")) {
                imageView.setBackgroundResource(0)
                imageView.setBackgroundDrawable(BitmapDrawable(Global.rotateSamsungImage(mediaFilePath.toString(), finalBitmap)))
            } else {
                val drawable = BitmapDrawable(finalBitmap)
                imageView.setBackgroundResource(0)
                imageView.setBackgroundDrawable(BitmapDrawable(Global.rotateSamsungImage(mediaFilePath.toString(), finalBitmap)))
            }
        } catch (e: Exception) {
            // On any failure the trace is printed and the grid cell is left as it was.
            e.printStackTrace()
        }
    }

}
