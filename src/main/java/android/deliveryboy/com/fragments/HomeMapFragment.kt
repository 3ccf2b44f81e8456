/*
 * Hosts a Google map screen for a delivery worker, keeping references to its views, booking and
 * price fields, payment status and an optional PubNub client. It acts as the Google API client's
 * connection callbacks and as a location listener. Photos from the camera go to
 * processCapturedImage, and images picked from storage go to processGalleryImage. The map, dialog,
 * location request, expected pickup and shipping times, and the order-in-progress flag live in the
 * companion object, so every instance shares them.
 */
package android.deliveryboy.com.fragments

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.deliveryboy.com.utils.ApiCallback
import android.location.LocationListener
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.androidquery.AQuery
import com.github.angads25.toggle.widget.LabeledSwitch
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.pubnub.api.PubNub

class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks, LocationListener {

    var homeFragmentView: View? = null
    var toolbar: Toolbar? = null
    private var mSupportMapFragment: SupportMapFragment? = null
    private var pickupLoc: EditText? = null
    private var dropLoc: EditText? = null
    var rlMapLay: RelativeLayout? = null
    var acceptRl: RelativeLayout? = null
    var iAmOnTheWay: RelativeLayout? = null
    var availableRl: RelativeLayout? = null
    var iAmOnTheWayToDrop: RelativeLayout? = null
    var payLay: RelativeLayout? = null
    var accept: Button? = null
    var decline: Button? = null

    /**
     * The JVM getter is renamed so this property does not clash with Fragment's own getActivity()
     * method. The value is read once, when the fragment is constructed.
     */
    @get:JvmName("getActivity_2")
    var activity: Activity? = getActivity()

    var price: EditText? = null
    private var bookingId: EditText? = null
    var firstDisTime: TextView? = null
    var eptDis: String = ""
    var available: String = ""
    var unavailable: String = ""
    var ept: EditText? = null
    var edt: EditText? = null
    var aQuery: AQuery? = null
    private var userCalled: Boolean = false
    var channelName: String = "demand"
    private var pubnub: PubNub? = null
    var km: String = ""
    var isMapTouched : Boolean? = false
    private var switch1: LabeledSwitch? = null

    var navigationImage: ImageView? = null
    var imageClose: ImageView? = null
    private var cbPayStatus: CheckBox? = null
    private var intentFilter: IntentFilter? = null
    private var receiver: BroadcastReceiver? = null
    var gridView: GridView? = null
    var adapter: CustomGrid? = null
    private var youareOfflineFoodcourt: String = ""


    private var apiCallBack: ApiCallback<String>? = null
    private var apiCallBack1: ApiCallback<String>? = null

    private val gridImageUploadPermissionStatus = 35

    private val recorderFolder = "VideoRecorder"


    private var mediaFilePath = ""
    private var photoURI: Uri? = null


    /**
     * Read again on every access from the ANDROID_ID secure setting, through the content resolver
     * of the context the fragment is attached to.
     */
    private val deviceId: String
        get() = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)


    private val CAMERA_CAPTURE_FOLDER = "Camera"

    /**
     * Activity result launchers have to be registered while the fragment is being created, which
     * is why this is a property initializer and not code in a lifecycle callback. TakePicture
     * writes the photo to the URI given at launch and reports only whether that worked.
     */
    private val takePictureOriginal = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->

        val intent = Intent()

        // When the result is true, the camera has saved an image to the target URI, so processing
        // can start.
        if (success) {
            Toast.makeText(requireContext(), "SUCCESS", Toast.LENGTH_SHORT).show()
            processCapturedImage()
        } else {
            Toast.makeText(requireContext(), "FAILURE", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * GetContent returns the content URI of the item the user picked.
     */
    private val actionOpenGalleryFile = registerForActivityResult(ActivityResultContracts.GetContent()) { imgUri ->
        // The picker delivers no URI when the user cancels it
        if (imgUri != null) {
            processGalleryImage(imgUri)
        }
    }

    /**
     * These values belong to the class, not to one instance, so they carry over when the fragment
     * is recreated and stay until the process ends.
     */
    companion object {
        private var dialog: Dialog? = null
        private var googleMap: GoogleMap? = null
        private var isDrawPolyline: Boolean = false
        private var mLocationRequest: LocationRequest? = null
        private var expectedTimeToPickOrder: String = ""
        private var expectedTimeToShippedOrder: String = ""
        private var expectedTimeToPickOrder_d: String = ""
        private var expectedTimeToShippedOrder_d: String = ""
        private var orderOnProcess: Boolean? = false
    }
}
