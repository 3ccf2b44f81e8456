/*
 * Turns an image picked from the gallery into a file path, decodes it and shows it as a preview in
 * the selected cell of a grid, with a cancel control that restores that cell. The path comes from
 * a chain of resolvers, each tried only when the one before yields null. The Google API client and
 * location callbacks have empty bodies. The companion object holds static state shared by every
 * instance, plus height animations that expand and collapse a view.
 */
package android.deliveryboy.com.fragments

import android.app.Activity
import android.app.Dialog
import android.deliveryboy.com.R
import android.deliveryboy.com.extensions.provideFileFromUri
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.PathUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.location.LocationListener
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.GridView
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.GoogleMap

class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {
    private var activity: Activity? = null
    /**
     * The adapter must be a CustomGrid, and each cell is a ViewGroup. Child 0 is the pick button
     * and child 1 is the preview container.
     */
    var gridView: GridView? = null

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }


    /**
     * Returns silently when the file can't be provided, and logs and abandons the preview on any
     * later failure, so the grid is left unchanged.
     */
    private fun processGalleryImage(imgUri: Uri?) {
        var imgPath: String? = null
        try {
            // A null file ends the method early, before any other resolver is tried.
            val file = requireContext().provideFileFromUri(imgUri) ?: return
            imgPath = file.absolutePath

            if (imgPath == null) {
                if (imgUri.toString().contains("/storage/emulated/0/")) {
                    imgPath = Global.getPath(imgUri, activity)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // Any exception in this chain sets the path to an empty string, which then fails to decode
        // below.
        if (imgPath == null) {
            try {
                imgPath = Global.getPathnew(imgUri, activity)
                if (imgPath == null) {
                    imgPath = Global.getPathFile(activity, imgUri)
                    if (imgPath == null) {
                        imgPath = Global.getPath(imgUri, activity)
                        if (imgPath == null) {
                            imgPath = PathUtils.getPath(activity, imgUri)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                imgPath = ""
            }

        }


        try {
            val bmOptions = BitmapFactory.Options()
            bmOptions.inSampleSize = 1
            // With inSampleSize 1 the image decodes at full resolution. decodeFile returns null
            // for an unreadable path, so the !! on the next line throws and the catch at the end
            // skips the preview.
            var bitmap: Bitmap? = BitmapFactory.decodeFile(imgPath, bmOptions)

            bitmap = Bitmap.createScaledBitmap(bitmap!!, bitmap.width, bitmap.height, true)
            bitmap = Global.CenterCrop(bitmap)

            // This throws if the adapter isn't a CustomGrid or no child exists at the selected
            // index, and the outer catch handles it.
            val `view` = gridView?.getChildAt((gridView?.adapter as CustomGrid).getSelectedImage()) as ViewGroup

            val rlCaptureImage = `view`.getChildAt(1)
            rlCaptureImage.visibility = View.VISIBLE

            val capturedImage = rlCaptureImage.findViewById<View>(R.id.picked_imv)
            // The tag holds the chosen file path so other code can read it from the view. Cancel
            // resets it to an empty string.
            capturedImage.setTag("" + imgPath!!)

            val cancelImage = rlCaptureImage.findViewById<View>(R.id.cancel_image_upload)
            // The selected index is read again when the click happens, so the cell shown again is
            // the one selected at that moment.
            cancelImage.setOnClickListener {
                capturedImage.setBackgroundResource(0)
                capturedImage.setTag("")
                val view = gridView?.getChildAt((gridView?.adapter as CustomGrid).getSelectedImage()) as ViewGroup
                val rl_button = view.getChildAt(0)
                rl_button.visibility = View.VISIBLE
                rlCaptureImage.visibility = View.GONE
            }

            // Only on Samsung devices is the bitmap passed through Global.rotateSamsungImage
            // together with its path.
            if (Build.MANUFACTURER == "samsung") {
                capturedImage.setBackgroundResource(0)
                capturedImage.setBackgroundDrawable(BitmapDrawable(Global.rotateSamsungImage(imgPath, bitmap)))
            } else {
                capturedImage.setBackgroundResource(0)
                capturedImage.setBackgroundDrawable(BitmapDrawable(bitmap))
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }


    /**
     * These values are static, so they are shared across fragment instances and outlive any single
     * one.
     */
    companion object {
        var mLocationRequest: LocationRequest? = null

        var googleMap: GoogleMap? = null
        var isDrawPolyline: Boolean=false

        var expectedTimeToPickOrder = ""
        var expectedTimeToShippedOrder = ""
        var expectedTimeToPickOrder_d = ""
        var expectedTimeToShippedOrder_d = ""
        var orderOnProcess: Boolean? = false

        var dialog: Dialog? = null

         /**
          * The view is measured at its parent's exact width with an unbounded height to get its
          * natural height. Its height is then set to 1 so it starts almost closed while visible.
          * For example, 300 px at density 2.0 gives a 150 ms animation.
          */
         fun expand(v: View) {
            v.measure(MeasureSpec.makeMeasureSpec((v.getParent() as View).width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val targetHeight = v.getMeasuredHeight()
            v.getLayoutParams().height = 1

            v.visibility = View.VISIBLE
            // Grows the view from 1px up to its measured height
            val a = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    // Once finished, the height switches to WRAP_CONTENT so later content changes
                    // can still resize the view.
                    v.layoutParams.height = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }

                override fun willChangeBounds(): Boolean = true
            }
            a.duration = (targetHeight / v.context.resources.displayMetrics.density).toInt().toLong()
            v.startAnimation(a)
        }

        /**
         * Starts from the last measured height. For example, 200 px at density 2.0 runs 100 ms and
         * is 100 px tall halfway through.
         */
        fun collapse(v: View) {
            val initialHeight = v.getMeasuredHeight()
            // Shrinks the view to zero height and hides it at the end
            val a = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    if (interpolatedTime == 1f) {
                        // On the final frame the view is hidden instead of set to zero height. Its
                        // layout height keeps the last value, and expand overwrites it.
                        v.visibility = View.GONE
                    } else {
                        v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                        v.requestLayout()
                    }
                }

                override fun willChangeBounds(): Boolean = true
            }
            a.duration = (initialHeight / v.context.resources.displayMetrics.density).toInt().toLong()
            v.startAnimation(a)
        }
    }

}
