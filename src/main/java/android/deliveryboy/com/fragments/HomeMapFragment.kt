/*
 * Hosts a Google map screen for a delivery worker, keeping references to its views, booking and
 * price fields, payment status and an optional PubNub client. It acts as the Google API client's
 * connection callbacks and as a location listener. Photos from the camera go to
 * processCapturedImage, and images picked from storage go to processGalleryImage. The map, dialog,
 * location request, expected pickup and shipping times, and the order-in-progress flag live in the
 * companion object, so every instance shares them.
 */
package android.deliveryboy.com.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.deliveryboy.com.R
import android.deliveryboy.com.activity.OrderDetail
import android.deliveryboy.com.extensions.createImageMediaFile
import android.deliveryboy.com.extensions.provideFileFromUri
import android.deliveryboy.com.extensions.provideUriFromFile
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Constant
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.GMapV2Direction
import android.deliveryboy.com.utils.GPSTrackerNew
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.InternetConnection
import android.deliveryboy.com.utils.PathUtils
import android.deliveryboy.com.utils.Utils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import com.androidquery.AQuery
import com.github.angads25.toggle.interfaces.OnToggledListener
import com.github.angads25.toggle.model.ToggleableView
import com.github.angads25.toggle.widget.LabeledSwitch
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The class is registered as a Google API client connection callback, a connection-failure
 * listener and a location listener, so it can also be handed to location and client APIs.
 */
class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Every view field below stays null until onCreateView binds it, so listeners and runnables that
     * read them depend on that method having run first.
     */
    var homeFragmentView: View? = null
    var toolbar: Toolbar? = null
    internal var mSupportMapFragment: SupportMapFragment? = null
    internal var pickupLoc: EditText? = null
    internal var dropLoc: EditText? = null
    /**
     * Panels that paymentLayout hides or shows; a null one is skipped by the safe calls.
     */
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
     * method. The value is read when the fragment is constructed, and again in onCreateView.
     * Used as the Context for both Geocoder instances.
     * When this is null, each checkSelfPermission comparison below evaluates as "not granted", and
     * the dialog builder is never created.
     */
    @get:JvmName("getActivity_2")
    var activity: FragmentActivity? = getActivity()

    var price: EditText? = null
    internal var bookingId: EditText? = null
    var firstDisTime: TextView? = null
    var eptDis: String = ""
    /**
     * These localized labels are read once in onCreateView and stay empty strings if that lookup
     * throws.
     */
    var available: String = ""
    var unavailable: String = ""
    /**
     * Read only when orderStatus is 3 or more; if it is null, edt?.text.toString() yields the text
     * "null".
     */
    var edt: EditText? = null
    /**
     * Same rule as edt: read only when orderStatus is 3 or more, and null gives the text "null".
     */
    var ept: EditText? = null
    var aQuery: AQuery? = null
    /**
     * Set to true just before either call icon opens the dialer.
     * When true, the next onResume dismisses the shared dialog and resets this flag to false.
     */
    private var userCalled: Boolean = false
    var channelName: String = "demand"
    private var pubnub: PubNub? = null
    /**
     * Distance text shortened to at most four characters, later shown in dis_time.
     */
    var km: String = ""
    var isMapTouched : Boolean? = false
    private var switch1: LabeledSwitch? = null

    var navigationImage: ImageView? = null
    var imageClose: ImageView? = null
    /**
     * Set only in the payAtCounter branch of paymentLayout; the click handler needs it non-null
     * and checked before it goes on.
     */
    private var cbPayStatus: CheckBox? = null
    private var intentFilter: IntentFilter? = null
    /**
     * Registered together with intentFilter in onResume and unregistered in onPause, and only when
     * it is non-null.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * The adapter must be a CustomGrid, and each cell is a ViewGroup. Child 0 is the pick button
     * and child 1 is the preview container.
     * Its adapter is cast to CustomGrid, whose selectedImage index chooses which child cell
     * processCapturedImage fills.
     * Its first child's second child must hold the picked_imv view whose tag the finish button
     * checks.
     */
    var gridView: GridView? = null
    var adapter: CustomGrid? = null
    private var youareOfflineFoodcourt: String = ""


    var apiCallBack: ApiCallback<String>? = null
    private var declineCallBack: ApiCallback<String>? = null

    /**
     * onRequestPermissionsResult tells requests apart by code: 2000 comes from a grid tap, 1 from
     * the camera option, and 100 is the location/storage code.
     */
    private val gridImageUploadPermissionStatus = 2000

    private val recorderFolder = "VideoRecorder"


    /**
     * This holds the absolute path of the file the camera writes into. It is assigned before every
     * takePictureOriginal launch and also by createImageFile.
     * Path of the file that onActivityResult decodes for request code 12345; it also becomes the
     * tag of the picked image view.
     */
    private var mediaFilePath: String? = null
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
     * The launcher takes an output Uri, so the camera stores the full-size picture in the file
     * behind that Uri rather than returning a thumbnail.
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

        private const val UPDATE_LOCATION_FOR_REQUEST_CODE = 199
        /**
         * Replaced on each onCreateView with a new dialog for the current activity. It stays null
         * if getActivity returned null at that time.
         * Shared by all instances; getTime dismisses it when a time lookup finishes.
         */
        var dialog: Dialog? = null
        /**
         * The map sits in the companion object, so every instance of this fragment shares it. All
         * calls use ?. and are skipped while it is null.
         */
        @SuppressLint("StaticFieldLeak")
        var googleMap: GoogleMap? = null
        var isDrawPolyline: Boolean = false
        var mLocationRequest: LocationRequest? = null
        /**
         * Both hold the raw "text#value" string from the latest lookup, or "" if that lookup
         * failed.
         */
        var expectedTimeToPickOrder: String = ""
        var expectedTimeToShippedOrder: String = ""
        var expectedTimeToPickOrder_d: String = ""
        var expectedTimeToShippedOrder_d: String = ""
        /**
         * Nullable, but only ever set to true or false in this class: false on view creation and
         * true when a new order notification is handled.
         */
        var orderOnProcess: Boolean? = false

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
            // Once finished, the height switches to WRAP_CONTENT so later content changes
            // can still resize the view.
            val a = ExpandAnimation(v, targetHeight)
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
            // On the final frame the view is hidden instead of set to zero height. Its
            // layout height keeps the last value, and expand overwrites it.
            val a = CollapseAnimation(v, initialHeight)
            a.duration = (initialHeight / v.context.resources.displayMetrics.density).toInt().toLong()
            v.startAnimation(a)
        }
    }

    /*
     * Runs a map home screen. onCreateView inflates the layout, labels fields and buttons from
     * Global.pageLanguageSetting, restores the availability switch from Global.loginResponseMap and
     * wires every click, toggle and broadcast listener. After that, the flow is driven by shared state
     * in Global, mainly orderStatus and the pickup and drop location strings. The navigation and close
     * icons read these to collapse or expand the matching panel and to route from the user's position.
     * A Constant.NEW_ORDER_RECEIVED broadcast leads to firstNotificationData, acceptOrder must run
     * before the accept and decline buttons respond, and the companion holds the progress dialog and
     * flags shared by every instance.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        homeFragmentView = inflater.inflate(R.layout.home_fragment, container, false);

        initPubNub();

        // Each newly created view starts with no order in progress, and only firstNotificationData
        // sets the flag back to true.
        orderOnProcess = false;
        activity = getActivity();
        toolbar = activity?.findViewById<Toolbar>(R.id.toolbar);
        // Any failure finding or casting the toolbar title is caught here, so a missing title view
        // does not stop the rest of the setup.
        try {
            (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView).setText(Global.pageLanguageSetting.optString("dhome"));
            (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView).setTextColor(Global.ToolbartextColor);
        } catch (e: Exception) {
            e.printStackTrace();
        }

        // The toolbar belongs to the host activity, so clearing it removes menu items left by
        // whatever screen used it before.
        toolbar?.menu?.clear();
        try {
            // Both labels live in the companion, so resetting them here also resets them for any
            // other instance of this fragment.
            expectedTimeToPickOrder_d = Global.pageLanguageSetting.optString("Not_Available");
            expectedTimeToShippedOrder_d = Global.pageLanguageSetting.optString("Not_Available");

        } catch (e: Exception) {
            e.printStackTrace();
        }

        // Initialize the dialog
        dialog = activity?.let { DProgressDialog.progressDialog(it, Global.loaderMsg) };

        // A Handler built with no arguments binds to the current thread's Looper, which here is
        // the main thread, so the runnable runs on the UI about 100 ms later.
        val handler = Handler()
        handler.postDelayed(ShowDialogIfFromCurrent, 100);

        try {
            available = Global.pageLanguageSetting.optString("available");
            unavailable = Global.pageLanguageSetting.optString("unavailable");
            youareOfflineFoodcourt = Global.pageLanguageSetting.optString("youareOfflineFoodcourt");
        } catch (e: Exception) {
            e.printStackTrace();
        }

        // AQuery is scoped to homeFragmentView, so its id lookups search only this fragment's
        // layout.
        aQuery = AQuery(activity, homeFragmentView);

        // The task is started before the view fields below are bound, so only the fragment
        // reference is handed over, not the views.
        val loadMapDataTask = MapLoadTask(this)

        loadMapDataTask.execute();

        ept = homeFragmentView?.findViewById<EditText>(R.id.ept)
        edt = homeFragmentView?.findViewById<EditText>(R.id.edt)
        pickupLoc = homeFragmentView?.findViewById<EditText>(R.id.pickup_loc)
        dropLoc = homeFragmentView?.findViewById<EditText>(R.id.drop_loc)
        bookingId = homeFragmentView?.findViewById<EditText>(R.id.booking_id)
        price = homeFragmentView?.findViewById<EditText>(R.id.price)
        navigationImage = homeFragmentView?.findViewById<ImageView>(R.id.navigationImage)
        imageClose = homeFragmentView?.findViewById<ImageView>(R.id.imageClose)

        (homeFragmentView?.findViewById<View>(R.id.ept_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_ETP");
        (homeFragmentView?.findViewById<View>(R.id.edt_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_ETA");
        (homeFragmentView?.findViewById<View>(R.id.pickup_loc_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Pickup_Location");
        (homeFragmentView?.findViewById<View>(R.id.drop_loc_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Drop_Location");
        (homeFragmentView?.findViewById<View>(R.id.booking_id_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Booking_Id");
        (homeFragmentView?.findViewById<View>(R.id.price_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Price");


        switch1 = homeFragmentView?.findViewById<LabeledSwitch>(R.id.switch1)

        aQuery?.id(R.id.available)?.text(available);
        aQuery?.id(R.id.offline)?.visibility(android.view.View.GONE);
        switch1?.setColorDisabled(Global.secondBtnBgColor);
        switch1?.setColorOn(Global.firstBtnBgColor);
        // Only an exact "0" starts the switch off and shows the offline text. Any other value,
        // including a missing key (null), takes the else branch and shows the switch on.
        if (Global.loginResponseMap["availibityStatus"] == "0") {
            switch1?.setOn(false);
            aQuery?.id(R.id.available)?.text(unavailable);
            aQuery?.id(R.id.offline)?.text(youareOfflineFoodcourt);
            aQuery?.id(R.id.offline)?.visibility(android.view.View.VISIBLE);
        } else {
            switch1?.setOn(true);
            aQuery?.id(R.id.available)?.text(available);
            aQuery?.id(R.id.offline)?.visibility(android.view.View.GONE);
        }

        // Each toggle updates the label and sends the new status through Global.updateLocation,
        // passing "1" or "0" together with the stored loginLogoutStatus.
        switch1?.setOnToggledListener(object : OnToggledListener {
            override fun onSwitched(labeledSwitch: ToggleableView?, isOn: Boolean) {
                if (isOn) {
                    aQuery?.id(R.id.available)?.text(available);
                    aQuery?.id(R.id.offline)?.visibility(android.view.View.GONE);
                    Global.updateLocation("1", Global.loginResponseMap["loginLogoutStatus"], getActivity());
                    // Writing the status back into loginResponseMap means the next onCreateView
                    // restores the switch to the same position through the check above.
                    Global.loginResponseMap.put("availibityStatus", "1");
                } else {
                    aQuery?.id(R.id.available)?.text(unavailable);
                    aQuery?.id(R.id.offline)?.text(youareOfflineFoodcourt);
                    aQuery?.id(R.id.offline)?.visibility(android.view.View.VISIBLE);
                    Global.updateLocation("0", Global.loginResponseMap["loginLogoutStatus"], getActivity());
                    Global.loginResponseMap.put("availibityStatus", "0");
                }
            }

        })

        // Undoes what the navigation icon does: it restores the panel for the current order
        // status, swaps the two icons back and puts the map margins back.
        imageClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val layoutParams: RelativeLayout.LayoutParams;

                val completedBtn = iAmOnTheWayToDrop?.findViewById<Button>(R.id.completed);
                val iamOnTheWayBtn = iAmOnTheWay?.findViewById<Button>(R.id.iamontheway_pickup);

                // Only statuses "3" and "4" have a panel. For any other status, the icons and
                // margins still change but no panel is expanded.
                if (Global.orderStatus.equals("3", true)) {
                    // Copying the mutable field into a local val lets Kotlin smart-cast it to
                    // non-null for the expand call.
                    val canBeAnim = iAmOnTheWay;
                    if (canBeAnim != null) {
                        expand(canBeAnim);
                    }
                    val handler = Handler();
                    // The 800 ms delay means ShowPickupButton receives the button only after
                    // expand has already been started on the panel.
                    handler.postDelayed(ShowPickupButton(iamOnTheWayBtn), 800);
                } else if (Global.orderStatus.equals("4", true)) {
                    val canBeAnim = iAmOnTheWayToDrop;
                    if (canBeAnim != null) {
                        expand(canBeAnim);
                    }
                    val handler = Handler();
                    handler.postDelayed(ShowCompletedButton(completedBtn), 800);
                }

                imageClose?.visibility = View.GONE;
                navigationImage?.visibility = View.VISIBLE;

                // setMargins takes pixels, so the map gets a 400 px top margin and a 100 px bottom
                // margin again. The navigation click sets all four margins to 0.
                layoutParams = rlMapLay?.layoutParams as RelativeLayout.LayoutParams
                layoutParams.setMargins(0, 400, 0, 100);
                rlMapLay?.layoutParams = layoutParams;
            }
        })

        // Does nothing unless the host activity is known and InternetConnection reports a
        // connection. In that case, no panel, icon or route changes at all.
        navigationImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentActivity = activity;
                if (currentActivity != null && InternetConnection.isInternetOn(currentActivity)) {
                    val completedBtn = iAmOnTheWayToDrop?.findViewById<Button>(R.id.completed);
                    val iamOnTheWayBtn = iAmOnTheWay?.findViewById<Button>(R.id.iamontheway_pickup);

                    if (Global.orderStatus.equals("3", true)) {
                        iamOnTheWayBtn?.visibility = View.GONE;
                        val canBeAnim = iAmOnTheWay;
                        if (canBeAnim != null) {
                            collapse(canBeAnim);
                        }
                    } else if (Global.orderStatus.equals("4", true)) {
                        completedBtn?.visibility = View.GONE;
                        val canBeAnim = iAmOnTheWayToDrop;
                        if (canBeAnim != null) {
                            collapse(canBeAnim);
                        }
                    }

                    imageClose?.visibility = View.VISIBLE;
                    navigationImage?.visibility = View.GONE;
                    // availableRl is hidden here, but the close listener does not make it visible
                    // again.
                    availableRl?.visibility = View.GONE;

                    val layoutParams = rlMapLay?.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.setMargins(0, 0, 0, 0);
                    rlMapLay?.layoutParams = layoutParams;

                    if (!TextUtils.isEmpty(Global.orderStatus)) {
                        if (Global.orderStatus.equals("3", true)) {
                            // dialog is a mutable companion property, so Kotlin cannot smart-cast
                            // it after the null check, and !! is needed for isShowing.
                            if (dialog != null && !dialog!!.isShowing) {
                                dialog?.show();
                            }
                            // Locations arrive as "lat###lng"; otherwise the address is geocoded
                            try {
                                // For example, "10.5###20.25" splits on ### into ["10.5","20.25"].
                                // dropLastWhile removes trailing empty parts, then index 0 becomes
                                // the latitude and index 1 the longitude.
                                val initialLoc = LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble());
                                val finalLoc = LatLng(Global.notificationPickupLocation.split(Regex("###")).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toDouble(), Global.notificationPickupLocation.split(Regex("###")).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble());
                                drawPolyLineNew(initialLoc, finalLoc);
                            } catch (e: Exception) {
                                // Reached on any exception in the parse above, such as a plain
                                // address with no ### or a non-numeric part. The pickup string is
                                // then geocoded instead.
                                val initialLoc = LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble());
                                val finalLoc = getLocationFromAddress(Global.notificationPickupLocation);
                                drawPolyLineNew(initialLoc, finalLoc);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(Global.orderStatus)) {
                        if (Global.orderStatus.equals("4", true)) {
                            if (dialog != null && !dialog!!.isShowing) {
                                dialog?.show();
                            }
                            val endLocation = Global.notificationDropLocation;
                            // The drop location chooses its branch by checking for the delimiter
                            // up front, where the pickup case relies on catching the parse
                            // failure.
                            if (endLocation.contains("###")) {
                                val initialLoc = LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble());
                                val finalLoc = LatLng(endLocation.split(Regex("###")).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toDouble(), endLocation.split(Regex("###")).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble());
                                drawPolyLineNew(initialLoc, finalLoc);
                            } else {
                                val initialLoc = LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble());
                                val finalLoc = getLocationFromAddress(endLocation);
                                drawPolyLineNew(initialLoc, finalLoc);
                            }
                        }
                    }
                }
            }
        })

        // These assignments come after the listeners above were created. That is harmless because
        // each listener reads the field when clicked, not when it was built.
        availableRl = homeFragmentView?.findViewById<RelativeLayout>(R.id.available_rl)
        acceptRl = homeFragmentView?.findViewById<RelativeLayout>(R.id.accept_rl)
        rlMapLay = homeFragmentView?.findViewById<RelativeLayout>(R.id.rl_map_lay)
        iAmOnTheWay = homeFragmentView?.findViewById<RelativeLayout>(R.id.iamontheway)
        iAmOnTheWayToDrop = homeFragmentView?.findViewById<RelativeLayout>(R.id.iamonthewaytodrop)
        payLay = homeFragmentView?.findViewById<RelativeLayout>(R.id.pay_lay)
        firstDisTime = homeFragmentView?.findViewById<TextView>(R.id.dis_time)
        firstDisTime?.visibility = View.GONE;
        // The screen starts with only the availability panel shown. iAmOnTheWayToDrop is left with
        // whatever visibility the layout gives it.
        iAmOnTheWay?.visibility = View.GONE;
        availableRl?.visibility = View.VISIBLE;
        acceptRl?.visibility = View.GONE;
        payLay?.visibility = View.GONE;

        accept = homeFragmentView?.findViewById<Button>(R.id.accept)
        accept?.text = Global.pageLanguageSetting.optString("accept_social_network");
        accept?.setBackgroundColor(Global.firstBtnBgColor);
        accept?.setTextColor(Global.secondBtnBgColorTextcolor);

        decline = homeFragmentView?.findViewById<Button>(R.id.decline)
        decline?.setBackgroundColor(Global.secondBtnBgColor);
        decline?.setTextColor(Global.secondBtnBgColorTextcolor);
        decline?.text = Global.pageLanguageSetting.optString("cancel_social_network");

        // This view_order_detail is looked up inside the pickup panel, and the next one inside the
        // drop panel, so each panel's link opens orderDetail.
        val viewOrderDetails = iAmOnTheWay?.findViewById<TextView>(R.id.view_order_detail)

        viewOrderDetails?.text = java.lang.String.format("%s ", Global.pageLanguageSetting.optString("Dd_View_Order_Details"));
        viewOrderDetails?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                orderDetail();
            }
        })

        val viewOrderDetailsIOnTheWayToDrop = iAmOnTheWayToDrop?.findViewById<TextView>(R.id.view_order_detail)

        viewOrderDetailsIOnTheWayToDrop?.text = java.lang.String.format("%s ", Global.pageLanguageSetting.optString("Dd_View_Order_Details"));
        viewOrderDetailsIOnTheWayToDrop?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                orderDetail();
            }
        })


        // aQuery searches from the fragment root, so this reaches whichever view_order_detail
        // findViewById finds first in the whole layout.
        aQuery?.id(R.id.view_order_detail)?.getTextView()?.text = java.lang.String.format("%s ", Global.pageLanguageSetting.optString("Dd_View_Order_Details"));
        aQuery?.id(R.id.view_order_detail)?.clicked(object : View.OnClickListener {
            override fun onClick(v: View?) {
                orderDetail();
            }
        })

        // The filter matches only the Constant.NEW_ORDER_RECEIVED action, which is what the
        // receiver below responds to.
        intentFilter = IntentFilter();
        intentFilter?.addAction(Constant.NEW_ORDER_RECEIVED)


        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    // Any exception from handling the new order is printed, so a failed update
                    // does not escape onReceive.
                    firstNotificationData();
                } catch (ex: Exception) {
                    ex.printStackTrace();
                }
            }

        }

        // The grid is looked up inside payLay, not the root, so it must sit within that panel in
        // the layout.
        gridView = payLay?.findViewById<GridView>(R.id.image_upload_grid) as GridView

        return homeFragmentView;
    }

    /**
     * Marks an order as in progress before any UI work, then hands the screen update to
     * FirstNotificationDataRunnable.
     */
    fun firstNotificationData() {
        orderOnProcess = true;
        if (null == activity) {
            // Looks the activity up again if the stored one is null. If the fragment is detached,
            // both are null and the safe call below skips the runnable.
            activity = getActivity();
        }
        // runOnUiThread runs the runnable at once when called on the UI thread, and otherwise
        // posts it to that thread.
        activity?.runOnUiThread(FirstNotificationDataRunnable(this));
    }

    /**
     * The accept and decline buttons get their click listeners only here, so they do nothing until
     * this method has been called. It also hides the soft keyboard for this view.
     */
    internal fun acceptOrder() {
        accept?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btnAcceptOrder();
            }
        })

        decline?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btnDeclineorder();
            }
        })

        Global.hideKeyBoard(homeFragmentView, getActivity());
    }

    /**
     * Shows the shared progress dialog first, then runs BtnAcceptOrderTask 1.5 s later on the
     * main thread. If the dialog was never created, nothing is shown but the runnable still runs.
     */
    private fun btnAcceptOrder() {
        dialog?.show();
        val handler = Handler();
        handler.postDelayed(BtnAcceptOrderTask(this), 1500);
    }


    /*
     * Shows the driver's "on the way" panel for an order: it hides the availability layout, reveals
     * navigation and the order panel, fills hints and fields from the shared language settings and the
     * order data held in Global, and wires a dial button and a pickup button. Pickup and drop
     * locations arrive either as "lat###lng" strings or as plain text, and each form takes its own
     * path for filling addresses and times. Two one-second delayed tasks then draw the route and show
     * distance with time. The companion dialog is shown while the panel loads and is dismissed when
     * the driver dials.
     */
    // Shows the "I am on the way" panel: fills labels, hints, addresses and times,
    // and wires the call and pickup buttons.
    fun iamonthewayLay() {
        availableRl?.visibility = View.GONE
        navigationImage?.visibility = View.VISIBLE
        iAmOnTheWay?.visibility = View.VISIBLE
        try {
            (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView).text = Global.pageLanguageSetting.optString("I_Am_On_The_Way")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog?.show()
        val handler = Handler()
        // Runs one second later. It parses the pickup as "lat###lng" and draws a line from the
        // driver's position. If parsing fails, because the text is a plain address or has fewer
        // than two parts, it falls back to getLocationFromAddress and draws nothing when that
        // returns null.
        handler.postDelayed({
            try {
                val userLatLng = LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble())
                // dropLastWhile drops trailing empty parts, so "12.9###77.5###" still yields
                // ["12.9", "77.5"].
                val parts = Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val latitude = parts[0].toDouble()
                val parts1 = Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val pickupLatLng = LatLng(latitude, parts1[1].toDouble())
                drawPolyLine(userLatLng, pickupLatLng)
            } catch (e: Exception) {
                val locationFromAddress = getLocationFromAddress(Global.notificationPickupLocation)
                if (locationFromAddress != null) {
                    drawPolyLine(LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble()), locationFromAddress)
                }
            }
        }, 1000)

        (iAmOnTheWay!!.findViewById<View>(R.id.pickup_loc_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Pickup_Location")
        (iAmOnTheWay!!.findViewById<View>(R.id.drop_loc_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Drop_Location")
        (iAmOnTheWay!!.findViewById<View>(R.id.booking_id_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Booking_Id")
        (iAmOnTheWay!!.findViewById<View>(R.id.price_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Price")
        (iAmOnTheWay!!.findViewById<View>(R.id.vehicle_type) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Vehicle_Type")
        iAmOnTheWay!!.findViewById<ImageView>(R.id.call)?.setOnClickListener {
            try {
                // Recorded before dismissing the dialog, so the flag is set even if starting the
                // dialer then throws.
                userCalled = true
                dialog?.dismiss()
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + Global.senderMobileNumber)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val pickup_loc = iAmOnTheWay!!.findViewById<EditText>(R.id.pickup_loc)
        val drop_loc = iAmOnTheWay!!.findViewById<EditText>(R.id.drop_loc)
        val booking_id = iAmOnTheWay!!.findViewById<EditText>(R.id.booking_id)
        val price = iAmOnTheWay!!.findViewById<EditText>(R.id.price)
        val dis_time = iAmOnTheWay!!.findViewById<TextView>(R.id.dis_time)
        val vehicle_t = iAmOnTheWay!!.findViewById<EditText>(R.id.vehicle_t)

        dis_time?.visibility = View.GONE
        // All order fields are display-only; the driver cannot edit them.
        pickup_loc?.isEnabled = false
        drop_loc?.isEnabled = false
        booking_id?.isEnabled = false
        vehicle_t?.isEnabled = false
        price?.isEnabled = false
        // The "###" separator marks coordinate form. Without it, the locations are treated as
        // ready-to-show text, and the stored expected times are used instead of calling getTime.
        if (Global.notificationPickupLocation.contains("###")) {
            // Builds the driver's position in the same "lat###lng" form, so getTime receives two
            // coordinate strings. The first call (flag true) covers driver to pickup, the second
            // (flag false) covers pickup to drop.
            val dLatAndLng = Global.userLatitude + "###" + Global.userLongitude
            getTime(dLatAndLng, Global.notificationPickupLocation, true)
            getTime(Global.notificationPickupLocation, Global.notificationDropLocation, false)
            // The flags overload of Html.fromHtml needs API 24, so on older devices the pickup
            // field stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && pickup_loc != null) {
                pickup_loc.setText(Html.fromHtml("<b>" + Global.senderName + "</b><br><br>" + getGeoCoder(Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]), 0))
            }
            if (drop_loc != null) {
                drop_loc.setText(getGeoCoder(Global.notificationDropLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], Global.notificationDropLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
            }
        } else {
            // Copied from the companion fields, not computed here.
            ept?.setText(expectedTimeToPickOrder)
            edt?.setText(expectedTimeToShippedOrder)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && pickup_loc != null) {
                pickup_loc.setText(Html.fromHtml("<b>" + Global.senderName + "</b><br><br>" + Global.notificationPickupLocation, 0))
            }
            drop_loc?.setText(Global.notificationDropLocation)
        }
        booking_id?.setText(Global.notificationOrderId)
        vehicle_t?.setText(Global.vehicleType)
        price?.setText(Global.notificationPrice)

        try {
            // Keeps the first four characters, so "12.345 km" becomes "12.3". A shorter string
            // makes substring throw, and the whole string is kept.
            km = Global.distanceToTravel.substring(0, 4)
        } catch (e: Exception) {
            km = Global.distanceToTravel
        }

        val handler1 = Handler()
        // Delayed one second so the time field has had a chance to be filled. If its text has
        // fewer than six characters, substring throws, the visibility line is skipped and dis_time
        // stays hidden.
        handler1.postDelayed({
            try {
                if (null != dis_time) {
                    // For example, km "12.3", units "km" and time text "25 Mins ..." give "12.3km
                    // / 25 min".
                    dis_time.text = String.format("%s%s / %s", km.replace("kms", "", false).replace("km", "", false), Global.units, edt?.text.toString().lowercase(Locale.getDefault()).substring(0, 6))
                }
                dis_time?.visibility = View.VISIBLE
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }, 1000)
        val btn = iAmOnTheWay!!.findViewById<Button>(R.id.iamontheway_pickup)
        btn?.setBackgroundColor(Global.firstBtnBgColor)
        btn?.setTextColor(Global.secondBtnBgColorTextcolor)
        btn?.text = Global.pageLanguageSetting.optString("Order_Is_Picked_Up")
        btn?.setBackgroundColor(Global.firstBtnBgColor)
        // Tapping moves the order on to its picked-up stage through secondNotificationData.
        btn?.setOnClickListener {
            secondNotificationData()
        }
    }


    /*
     * Builds the picked-order request from `Global` values, turns `expectedTimeToShippedOrder` into a
     * seconds string, and posts it to `Global.DURL`. `secondNotificationData` fills the map and picks
     * how to derive the time, then hands it to `secondNotificationAPICall`. Both read companion state
     * that must be set before the call.
     */
// Picked-order notification flow: building the request map, normalising the expected
// time value, and sending it through the second notification API call.

    private fun secondNotificationData() {
        dialog?.show()

        val data = HashMap<String,String>()
        try {
            data["method"] = "deliveryboyPickedOrder"
            data["appId"] = Global.appId
            data["pageId"] = Global.pageIdentifire
            data["deliveryBoyId"] = Global.deliveryBoyId
            data["orderId"] = Global.notificationOrderId
            data["lat"] = Global.userLatitude
            data["long"] = Global.userLongitude
            data["lang"] = Global.lang


            // The value is split on "#". A second part other than "0" is sent as is, so "10
            // min#600" sends "600". If there is no second part, `[1]` throws and the catch leaves
            // the key unset.
            if(expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]!="0"){
                data["expectedTimeToShippedOrder"] = expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]

            }else if(expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].contains("min")){
                // Digits of the text part are kept and multiplied by 60 to give seconds.
                var timeset: String= expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].replace("\\D+".toRegex(), "")

                data["expectedTimeToShippedOrder"] = ""+Integer.parseInt(timeset).times(60)
            }else if(expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].contains("sec")){
                var timeset: String= expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].replace("\\D+".toRegex(), "")

                data["expectedTimeToShippedOrder"] = ""+Integer.parseInt(timeset)
            }
        }
        catch (ex :Exception) {
            Log.e("deliveryboyPickedOrder ", ex.toString());
        }

        println("deliveryboyPickedOrder : "+data)
        // This is the fallback when the try set no time. "Min" or "min" values become seconds, for
        // example "15 Min" gives "15", then "900". Anything else is taken as seconds. `parseInt`
        // here is outside any catch, so a value with no digits throws.
        if(data.containsKey("expectedTimeToShippedOrder")){
            secondNotificationAPICall(data)
        }else{
            if(expectedTimeToShippedOrder.contains("Min")||expectedTimeToShippedOrder.contains("min")){
                var timeset: String= expectedTimeToShippedOrder.replace("\\D+".toRegex(), "")
                data["expectedTimeToShippedOrder"] = ""+Integer.parseInt(timeset).times(60)
            }else{
                data["expectedTimeToShippedOrder"] = ""+Integer.parseInt(expectedTimeToShippedOrder.replace("\\D+".toRegex(), ""))
            }
            secondNotificationAPICall(data)
        }


    }

    private fun secondNotificationAPICall(data: Map<String, String>) {
        val objApiCall = SecondNotificationApiCallback(this)


        val getData = HashMap<String, String>()
        try {
            for (key in data.keys) {
                // Each value is UTF-8 encoded, then decoded as ISO-8859-1 into `getData`. A null
                // value becomes an empty string.
                getData.put(key, String((data[key] ?: "").toByteArray(Charsets.UTF_8), charset("ISO-8859-1")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The request is sent with the original parameters, not the re-encoded copy.
        Global.makeHTTPRequest(Global.DURL, data, activity, objApiCall)

    }


    /*
     * Switches the delivery screen to the drop leg of an order. It relabels the toolbar and the drop
     * panel's fields from the language settings, then fills the panel with order, sender and receiver
     * data taken from shared Global values. The drop location string is split on "###" into latitude
     * and longitude, both for the address text and for a route that is drawn one second later from the
     * user's current position. Two call icons dismiss the shared companion dialog and open the dialer.
     * Hiding the earlier panel and showing the drop panel comes last, after everything is filled in.
     */
    /** Delivery boy is on the way to drop.  */
    fun iamonthewaytodropLay() {
        navigationImage?.visibility = View.VISIBLE
        try {
            (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView).text = Global.pageLanguageSetting.optString("On_The_Way_To_Drop")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The dialog lives in the companion object, so every instance shares one; the call
        // handlers below dismiss it before dialing.
        dialog?.show()
        (iAmOnTheWayToDrop?.findViewById<View>(R.id.drop_loc_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Drop_Location")
        (iAmOnTheWayToDrop?.findViewById<View>(R.id.iamonthewaytodrop_sender_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Sender_Name")
        (iAmOnTheWayToDrop?.findViewById<View>(R.id.price_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Price")
        (iAmOnTheWayToDrop?.findViewById<View>(R.id.booking_id_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Booking_Id")
        val dropLoc = iAmOnTheWayToDrop?.findViewById<EditText>(R.id.drop_loc)
        val bookingIdTv = iAmOnTheWayToDrop?.findViewById<EditText>(R.id.booking_id)
        val priceTv = iAmOnTheWayToDrop?.findViewById<EditText>(R.id.price)
        val callIcon = iAmOnTheWayToDrop?.findViewById<ImageView>(R.id.call)
        callIcon?.setOnClickListener {
            try {
                userCalled = true
                dialog?.dismiss()
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + Global.recieverMobileNumber)
                startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        val callIcon1 = iAmOnTheWayToDrop?.findViewById<ImageView>(R.id.call1)
        callIcon1?.setOnClickListener {
            try {
                userCalled = true
                dialog?.dismiss()
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + Global.senderMobileNumber)
                startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        val disTimeTv = iAmOnTheWayToDrop?.findViewById<TextView>(R.id.dis_time)
        disTimeTv?.visibility = View.GONE
        val senderNameTv = iAmOnTheWayToDrop?.findViewById<EditText>(R.id.iamonthewaytodrop_sender)
        senderNameTv?.setText(Global.senderName)

        // The fields only display order data, so editing is turned off.
        dropLoc?.isEnabled = false
        bookingIdTv?.isEnabled = false
        priceTv?.isEnabled = false
        try {
            // Html.FROM_HTML_MODE_LEGACY needs API 24, so below that the drop field stays empty.
            // For "12.9###77.6" the list is ["12.9", "77.6"]. Without "###" the split gives one
            // item, index 1 throws, and the catch shows the raw location string instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && dropLoc != null) {
                val notificationDropLocationList = Global.notificationDropLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val latitude = notificationDropLocationList[0]
                val longitude = notificationDropLocationList[1]
                dropLoc.setText(Html.fromHtml("<b>" + Global.recieverName + "</b><br><br>" + getGeoCoder(latitude, longitude), Html.FROM_HTML_MODE_LEGACY))
            }
        } catch (e: Exception) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && dropLoc != null) {
                dropLoc.setText(Html.fromHtml("<b>" + Global.recieverName + "</b><br><br>" + Global.notificationDropLocation, Html.FROM_HTML_MODE_LEGACY))
            }
        }

        Handler().postDelayed({
            if (Global.notificationDropLocation.contains("###")) {
                drawPolyLine(LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble()), LatLng(Global.notificationDropLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toDouble(),
                    Global.notificationDropLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()))
            } else {
                val latLng = getLocationFromAddress(Global.notificationDropLocation)
                if (latLng != null) {
                    drawPolyLine(LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble()), latLng)
                }
            }
        }, 1000)

        bookingIdTv?.setText(Global.notificationOrderId)
        priceTv?.setText(Global.notificationPrice)
        var distance = ""
        try {
            // Keeps the first four characters, so "12.5 km" becomes "12.5". A shorter string
            // throws, and distance stays empty.
            distance = Global.distanceToTravel.substring(0, 4)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Output looks like "12.5km / 25 min" when units is "km". If the time string is
            // shorter than six characters, substring throws and the line stays hidden, as it was
            // set to GONE above.
            disTimeTv?.text = String.format("%s%s / %s", distance.replace("kms", "").replace("km", ""), Global.units, expectedTimeToShippedOrder.substring(0, 6).lowercase(Locale.getDefault()))
            disTimeTv?.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val reachBtn = iAmOnTheWayToDrop?.findViewById<Button>(R.id.completed)
        reachBtn?.setBackgroundColor(Global.firstBtnBgColor)
        reachBtn?.setTextColor(Global.secondBtnBgColorTextcolor)
        reachBtn?.text = Global.pageLanguageSetting.optString("DD_I_HAVE_REACHED")
        // Pressing the reach button hands control to thirdNotificationData.
        reachBtn?.setOnClickListener { thirdNotificationData() }

        iAmOnTheWay?.visibility = View.GONE
        iAmOnTheWayToDrop?.visibility = View.VISIBLE
    }


    /*
     * Runs the delivery boy's drop-off and payment step for an order on a map screen.
     * thirdNotificationData shows the shared dialog and posts a shipped-order request built from
     * Global's ids and current coordinates. paymentLayout later swaps the visible panels to the
     * payment panel, fills its labels from Global.pageLanguageSetting, centres the map on the user,
     * and dismisses that same dialog. Its finish button checks the payment checkbox and the first
     * picked image before calling fourthNotificationDataNew. The map, dialog and order flag sit in the
     * companion object, and the order details come from Global, so every instance reads and writes the
     * same values.
     */
    /**
     * Builds the request map for the deliveryboyShippedOrder method and sends it; the dialog shown
     * first is dismissed later by paymentLayout.
     */
    private fun thirdNotificationData() {
        dialog?.show()
        val params = HashMap<String, String>()
        // If reading any Global value throws, the keys after it are left out, but the request is
        // still sent with what was added.
        try {
            params.put("method", "deliveryboyShippedOrder")
            params.put("appId", Global.appId)
            params.put("pageId", Global.pageIdentifire)
            params.put("deliveryBoyId", Global.deliveryBoyId)
            params.put("orderId", Global.notificationOrderId)
            params.put("lat", Global.userLatitude)
            params.put("long", Global.userLongitude)
            params.put("lang", Global.lang)
        } catch (e: Exception) {
            Log.e("deliveryboy", e.toString())
        }
        // The callback holds this fragment so the reply can act on it.
        val callback = ThirdNotificationApiCallback(this)
        println("deliveryboyShippedOrder param : " + params)
        // Copy of the params with each UTF-8 value re-read as ISO-8859-1
        val paramss = HashMap<String, String>()
        try {
            val iterator = params.keys.iterator()
            while (iterator.hasNext()) {
                val currentParam = iterator.next()
                var bytes: ByteArray = params.get(currentParam)?.toByteArray() ?: "".toByteArray()
                paramss.put(currentParam, String(bytes, StandardCharsets.ISO_8859_1))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sends the params map to Global.DURL with the current activity, which may be null if the
        // fragment is detached.
        Global.makeHTTPRequest(Global.DURL, params, activity, callback)
    }

    /**
     * Switches the screen from the on-the-way panel to the payment panel and wires the finish
     * button; imageCout and isImageUploadMandate are captured by the click handler and checked on
     * every click.
     */
    fun paymentLayout(isImageUploadLayoutVisible: Boolean, imageCout: Int, isImageUploadMandate: Boolean?) {
        try {
            // If toolbar is null the safe call yields null and the !! throws, which the catch only
            // prints, so the rest of the method still runs.
            toolbar?.findViewById<TextView>(R.id.toolbar_tv)!!.setText(Global.pageLanguageSetting.optString("payment_details_food"))
        }
        catch (ex:Exception){
            ex.printStackTrace()
        }
        iAmOnTheWayToDrop?.visibility = View.GONE
        payLay?.visibility = View.VISIBLE
        // Shared flag marking that an order is now in its payment step.
        orderOnProcess=true
        payLay?.findViewById<TextView>(R.id.tv_tot_amnt)?.setText(Global.pageLanguageSetting.optString("Dd_Total_Charges"))
        val payAmount = payLay?.findViewById<TextView>(R.id.pay_amount)
        payLay?.findViewById<TextView>(R.id.tv_pay_method)?.setText(Global.pageLanguageSetting.optString("confirm_ecompayment_method_mcom"))
        val payMethod = payLay?.findViewById<TextView?>(R.id.pay_method)
        payAmount?.setText(Global.notificationPrice)
        if (payMethod!=null)
        {
            try {
                payMethod.text = Global.notificationPaymentLabel
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        val pay_completed = payLay?.findViewById<Button?>(R.id.pay_completed)
        pay_completed?.text = Global.pageLanguageSetting.optString("Dd_Finish_Booking")

            val pay_status1=payLay?.findViewById<RelativeLayout?>(R.id.payment_rl_cb)

            try
            {
                // Pay-at-counter orders get a checkbox, reset to unchecked each time this runs, so
                // payment must be confirmed anew; other methods get a fixed paid label instead.
                if (Global.notificationPaymentMethod == "payAtCounter") {
                    payLay?.findViewById<TextView>(R.id.tv_pay_status)?.text = Global.pageLanguageSetting.optString("Dd_Payment_Status")
                    cbPayStatus=payLay?.findViewById<CheckBox>(R.id.cb_pay_status)
                    cbPayStatus?.text = Global.pageLanguageSetting.optString("dining_paid")
                    cbPayStatus?.isChecked=false
                    pay_status1?.visibility=View.VISIBLE
                    pay_completed?.visibility = View.VISIBLE

                    cbPayStatus?.setOnCheckedChangeListener(PaymentLayoutCheckListener)
                }
                else
                {
                    pay_status1?.visibility=View.GONE
                    val pay_status=payLay?.findViewById<RelativeLayout?>(R.id.payment_rl_normal)
                    payLay?.findViewById<TextView?>(R.id.tv_pay_status1)?.text = Global.pageLanguageSetting.optString("Dd_Payment_Status")
                    payLay?.findViewById<TextView>(R.id.pay_status)?.text = Global.pageLanguageSetting.optString("dining_paid")
                    pay_status?.visibility=View.VISIBLE


                    pay_completed?.visibility = View.VISIBLE
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }


        pay_completed?.setBackgroundColor(Global.firstBtnBgColor)
        pay_completed?.setTextColor(Global.secondBtnBgColorTextcolor)
        pay_completed?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // Pay-at-counter requires the checkbox to be ticked first; other methods go
                    // straight to the image check.
                    if (Global.notificationPaymentMethod==("payAtCounter")) {
                        if(cbPayStatus!=null && cbPayStatus!!.isChecked) {
                            if (isImageUploadMandate == true) {
                                if (imageCout > 0) {
                                    try {
                                        // The first picked image must have a file name in its tag
                                        val parent = gridView?.getChildAt(0) as ViewGroup
                                        val relativeLayout = parent.getChildAt(1)
                                        val imageView = relativeLayout.findViewById<View>(R.id.picked_imv)
                                        if (imageView.tag == null) {
                                            Global.showAlertDialogInfo(activity,Global.appName,Global.jsonObject.getJSONObject("languageSetting").optString("mandatory_fields_cant_be_left_blank"),false,false)
                                        } else {
                                            // Keeps the text after the last slash, e.g. a tag of
                                            // "/storage/pics/a.jpg" gives "a.jpg", while
                                            // "/storage/pics/" gives an empty string and so the
                                            // alert; a tag with no slash is kept whole, as
                                            // lastIndexOf returns -1 and the start becomes 0.
                                            val substr = imageView.tag.toString()
                                                .substring(imageView.tag.toString().lastIndexOf("/") + 1, imageView.tag.toString().length)
                                            if (substr.length > 0) {
                                                fourthNotificationDataNew(imageCout)
                                            } else {
                                                Global.showAlertDialogInfo(activity,Global.appName,Global.jsonObject.getJSONObject("languageSetting").optString("mandatory_fields_cant_be_left_blank"),false,false)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        Global.showAlertDialogInfo(activity,Global.appName,Global.jsonObject.getJSONObject("languageSetting").optString("mandatory_fields_cant_be_left_blank"),false,false)
                                    }

                                }
                            }
                            else
                            {
                                fourthNotificationDataNew(imageCout)
                            }

                        } else {
                            try
                            {
                                // Shown when the paid checkbox is missing or unticked.
                                Global.showAlertDialogInfo(activity,Global.appName,Global.pageLanguageSetting.optString("payment_check"),false,false)
                            }
                            catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    } else {
                        if (isImageUploadMandate == true) {
                            if (imageCout > 0) {
                                try {

                                    // Same first-image check as the pay-at-counter path, done here
                                    // without the checkbox condition.
                                    val parent = gridView?.getChildAt(0) as ViewGroup
                                    val relativeLayout = parent.getChildAt(1)
                                    val imageView = relativeLayout.findViewById<View>(R.id.picked_imv)
                                    if (imageView.tag == null) {
                                        Global.showAlertDialogInfo(activity,Global.appName,Global.jsonObject.getJSONObject("languageSetting").optString("mandatory_fields_cant_be_left_blank"),false,false)
                                    } else {
                                        val substr = imageView.tag.toString()
                                            .substring(imageView.tag.toString().lastIndexOf("/") + 1, imageView.tag.toString().length)
                                        if (substr.length > 0) {
                                            fourthNotificationDataNew(imageCout)
                                        } else {
                                            Global.showAlertDialogInfo(activity,Global.appName,Global.jsonObject.getJSONObject("languageSetting").optString("mandatory_fields_cant_be_left_blank"),false,false)
                                        }
                                    }


                                } catch (e: Exception) {
                                    Global.showAlertDialogInfo(activity,Global.appName,Global.jsonObject.getJSONObject("languageSetting").optString("mandatory_fields_cant_be_left_blank"),false,false)
                                }

                            }
                        } else {
                            fourthNotificationDataNew(imageCout)
                        }
                    }
                }
                catch(ex: Exception){
                    ex.printStackTrace()
                }
            }
        })




        // Hides every other panel so only the payment panel is left.
        iAmOnTheWayToDrop?.visibility = View.GONE
        availableRl?.visibility = View.GONE
        acceptRl?.visibility = View.GONE
        // Closes the dialog opened by thirdNotificationData.
        dialog?.dismiss()
        val latLng = LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble())
        // moveCamera centres on the marker at once, then the animation zooms to level 17 with
        // north up.
        if (googleMap != null) {
            googleMap?.clear()
            googleMap?.addMarker(MarkerOptions().position(latLng).title(""))
            googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            val cameraPosition = CameraPosition.Builder().target(latLng).zoom(17f).bearing(0f).build()
            googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
        // The image layout is loaded only when it is requested and at least one image is expected.
        if (isImageUploadLayoutVisible)
        {
            if(imageCout>0) {
                loadImageLayout(imageCout,isImageUploadMandate)
            }
        }
    }


    /*
     * A delivery-person screen that collects photos and reports a delivered order. Tapping a cell of
     * the upload grid marks it selected, then opens a camera/gallery/cancel chooser. Runtime
     * permission requests send their results to onRequestPermissionsResult, which either reopens the
     * chooser or starts the camera. Before each camera launch, mediaFilePath is set to the file the
     * capture writes into. Two senders, one form-style and one multipart, post the delivery to
     * Global.DURL while the shared progress dialog is showing.
     */
    /**
     * Shows the upload section inside payLay and fills gridView with a CustomGrid of imageCout
     * cells. Each tap highlights its cell, then either opens the picker or asks for storage
     * permission first.
     */
    private fun loadImageLayout(
        imageCout: Int,
        isImageUploadMandate: Boolean?
    ) {
        val relativeLayout = payLay?.findViewById<RelativeLayout>(R.id.rl_upload_image)
        val textView = relativeLayout?.findViewById<TextView>(R.id.upload_image)

        // A null flag counts as false, so the asterisk marking a required upload appears only for
        // an explicit true.
        if (isImageUploadMandate == true) {
            textView?.text =
                Global.pageLanguageSetting.getString("upload_image_social_network") + " *"
        } else {
            textView?.text = Global.pageLanguageSetting.getString("upload_image_social_network")
        }

        relativeLayout?.visibility = View.VISIBLE

        gridView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                val adapter = gridView?.adapter as CustomGrid
                adapter.setSelectedImage(position)
                adapter.notifyDataSetChanged()

                // A level above 22 means API 23 or later, where permissions are granted at
                // runtime; older devices hold them from install and go straight to the picker.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (activity?.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        println("else of permission")
                        selectImage()
                    } else {
                        // The outcome returns with code 2000, and selectImage runs only if storage
                        // permission is then held.
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ), gridImageUploadPermissionStatus
                        )
                        println("if of permission")
                    }
                } else {
                    Global.hideKeyBoard(view!!.findViewById(android.R.id.content), activity)
                    println("else of <22")
                    selectImage()
                }

            }

        }

        // If the fragment has no attached activity, grid is null and the grid view is left without
        // an adapter.
        val grid = getActivity()?.applicationContext?.let { CustomGrid(it, imageCout) }
        gridView?.adapter = grid

    }

    /**
     * The tapped entry is matched by comparing its text with the same localized strings used to
     * build the list. If two labels were equal, the earlier branch would always win.
     */
    private fun selectImage() {
        val item = arrayOf<CharSequence>(
            Global.pageLanguageSetting.optString("camera_food"),
            Global.pageLanguageSetting.optString("gallary_food"),
            Global.pageLanguageSetting.optString("cancel_social_network")
        )
        // Makes sure the recorder directory exists and deletes any leftover temp.jpg before a new
        // capture begins.
        val storage = Global.getStorageDirectory(getActivity()?.baseContext)
        val recorderFile: File = File(storage, recorderFolder)
        if (!recorderFile.exists()) {
            recorderFile.mkdirs()
        }
        val f = File(recorderFile.path, "temp.jpg")
        f.delete()
        var builders = activity?.let { AlertDialog.Builder(it) }
        builders?.setTitle("Add Photo!")
        builders?.setItems(item) { dialog, which ->
            if (item[which] == Global.pageLanguageSetting.optString("camera_food")) {
                val baseContext = getActivity()?.baseContext
                // With camera permission held, the file is created and its path is recorded before
                // the launch. Otherwise CAMERA and storage access are requested together under
                // code 1.
                if (baseContext != null && ActivityCompat.checkSelfPermission(
                        baseContext, Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val photoFile = requireContext().createImageMediaFile("jpg")
                    val photoURI = requireContext().provideUriFromFile(photoFile)
                    // Recording the path before launching lets the capture result find the picture
                    // by mediaFilePath.
                    mediaFilePath = photoFile.absolutePath ?: return@setItems
                    takePictureOriginal.launch(photoURI)

                } else {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ), 1
                    )
                }

            } else if (item[which] == Global.pageLanguageSetting.optString("gallary_food")) {
                actionOpenGalleryFile.launch("image/*")
            } else if (item[which] == Global.pageLanguageSetting.optString("cancel_social_network")) {
                dialog.dismiss()
            }

        }
        builders?.show()
    }

    /**
     * Creates the file as JPEG_<yyyyMMdd_HHmmss>_<random>.jpg in the app's external Downloads
     * directory and stores its path in mediaFilePath. The !! throws if the activity is null or
     * external storage is unavailable; an IOException propagates if the file cannot be created.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp: String = Utils.simpleDateFormatUtil("yyyyMMdd_HHmmss", Utils.localGetDefault(), Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = activity?.let {
            it.applicationContext?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir!!).apply {
            mediaFilePath = absolutePath
        }
    }

    /**
     * Creates only the folder and returns a path of the form IMG_<yyyyMMdd_HHmmss>.jpg without
     * creating the file itself. Two calls within the same second return the same path.
     */
    private fun getOutputMediaFile(): File {
        val mediaStorageDir = Global.getStorageDirectory(context)

        // Create the storage directory if it does not exist
        val f = File(mediaStorageDir, CAMERA_CAPTURE_FOLDER)
        if (!f.exists()) {
            f.mkdirs()
        }

        val timeStamp = Utils.simpleDateFormatUtil(
            "yyyyMMdd_HHmmss",
            Utils.localGetDefault(),
            Date()
        )
        val mediaFile: File = File(
            f.path, "IMG_" + timeStamp + ".jpg"
        )
        return mediaFile
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Code 1 goes straight to creating a capture file and launching the camera, just as the
        // granted branch in selectImage does.
        if (requestCode == 1) {
            val photoFile = requireContext().createImageMediaFile("jpg")
            val photoURI = requireContext().provideUriFromFile(photoFile)
            mediaFilePath =  photoFile.absolutePath ?: return
            takePictureOriginal.launch(photoURI)
        }

        else if (requestCode == 100) {

                // An empty result array counts as a denial, so the toast is shown.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Returning here skips the storage check below when location is still missing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                } else {
                    Toast.makeText(
                        activity,
                        Global.pageLanguageSetting.optString("Dd_Permission_denied"),
                        Toast.LENGTH_LONG
                    ).show()

                }

            // On denial this second block runs as well: the user sees a second toast and is sent
            // to this app's settings page.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            println("if")
                        } else {
                            println("else")
                            selectImage()
                        }
                    }
                } else {
                    Toast.makeText(
                        activity,
                        Global.pageLanguageSetting.optString("DD_ALLOW_PERMISSION"),
                        Toast.LENGTH_LONG
                    ).show()
                    // The package: URI opens the system details page for this app, where the user
                    // can grant permissions by hand.
                    startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity?.packageName)
                        )
                    )
                }

        }

        else if (requestCode == gridImageUploadPermissionStatus) {

            // This repeats the second half of the code-100 handling: a grant reopens the chooser
            // once storage access is confirmed.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        println("if")
                    } else {
                        println("else")
                        selectImage()
                    }
                }
            } else {
                Toast.makeText(
                    activity,
                    Global.pageLanguageSetting.optString("DD_ALLOW_PERMISSION"),
                    Toast.LENGTH_LONG
                ).show()
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity?.packageName)
                    )
                )
            }

        }
    }

    /**
     * Posts the delivered-order report through Global.makeHTTPRequest. The response goes to a
     * FourthNotificationApiCallback that holds this fragment.
     */
    private fun fourthNotificationData() {
        dialog?.show()
        val params: MutableMap<String, String> = HashMap()
        var result = FourthNotificationApiCallback(this)
        // If reading any Global value throws, the error is logged and the request is still sent
        // with the keys filled so far.
        try {


            params["method"] = "deliveryboyDeliveredOrder"
            params["appId"] = Global.appId
            params["pageId"] = Global.pageIdentifire
            params["deliveryBoyId"] = Global.deliveryBoyId
            params["orderId"] = Global.notificationOrderId
            params["lat"] = Global.userLatitude
            params["long"] = Global.userLongitude
            params["lang"] = Global.lang


        } catch (ex: Exception) {
            Log.e("deliveryboy", ex.toString())


        }
        // The log tag says "shipped", but the method value sent is deliveryboyDeliveredOrder.
        println("deliveryboyShippedOrder : $params")
        val encodedParams = HashMap<String, String>()
        try {
            val iterator: Iterator<*> = params.keys.iterator()
            while (iterator.hasNext()) {
                var key = iterator.next() as String
                encodedParams[key] = String((params[key] ?: "").toByteArray(), StandardCharsets.ISO_8859_1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Global.makeHTTPRequest(Global.DURL, params, getActivity(), result)

    }

    /**
     * Sends the delivery as a Volley multipart request for imageCout images; the success and error
     * listeners receive the outcome.
     */
    private fun fourthNotificationDataNew(imageCout: Int) {
        dialog?.show()
        val maxTimeOut: Int = 60000 // 60 seconds max timeout
        val minRetry: Int = 1
        // Every call builds a new request queue rather than reusing a shared one.
        val requestQueue = Volley.newRequestQueue(getActivity())
        val postMultiPartReq = FourthNotificationDataMultipartRequest(this, imageCout, 1,
            Global.DURL,FourthNotificationResponseListener(this),
            FourthNotificationErrorListener
        )
        // Volley's DefaultRetryPolicy grows the timeout by timeout × multiplier on each retry.
        // With one retry that means 60000 ms for the first attempt, then 120000 ms, so up to about
        // 180 s in total.
        val policy = DefaultRetryPolicy(maxTimeOut, minRetry, 1.0f)
        postMultiPartReq.retryPolicy = policy
        requestQueue.add(postMultiPartReq)

    }


    /*
     * Works out travel times and addresses for a delivery map screen and listens for device location.
     * getTime runs getTimeAsync off the main thread, which asks the Directions web service for the
     * duration between two "lat###lng" points. The raw "text#value" result is stored in a shared
     * companion field, its text part is shown in one of two edit fields, and then the shared dialog is
     * dismissed. getGeoCoder and getLocationFromAddress convert between coordinates and address text
     * with the platform Geocoder. Once the shared Google API client connects, onConnected checks
     * location settings and registers this fragment for GPS updates.
     */
    // Both locations hold two coordinates separated by "###".
    // Returns "<duration text>#<duration value>", or "" on failure.
    private fun getTimeAsync(origin: String, destination: String): String {
        var expectedTimeResult = ""

        // Each location is split on "###" and its first two parts become "lat,lng"; for example
        // "12.9###77.5" gives origin=12.9,77.5. A location with fewer than two parts throws here,
        // before the try block, so the exception leaves the method.
        var expectedTime_URL = "https://maps.googleapis.com/maps/api/directions/json?origin=" +
                "${origin.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]}," +
                "${origin.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]}" +
                "&destination=" +
                "${destination.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]}," +
                "${destination.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]}" +
                "&key=" + Global.mapkey


        // Everything from "&key=" onward is cut off, so the logged URL never includes the key.
        println("GOOGLE URL : " + expectedTime_URL.substringBefore("&key="))


        try {
            val directions = JSONObject(Global.makeHTTP_GETRequest(expectedTime_URL).toString())
            // Reads the first leg of the first route; a missing key or an empty array throws, is
            // caught below, and the result stays "".
            val leg = directions.getJSONArray("routes")!!
                    .getJSONObject(0)!!
                    .getJSONArray("legs")!!
                    .getJSONObject(0)
            // The duration's text is the readable form and its value is in seconds, so a result
            // looks like "15 mins#900".
            expectedTimeResult = leg.getJSONObject("duration")!!.optString("text") + "#" + leg.getJSONObject("duration")!!.optString("value")
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return expectedTimeResult
    }

    /**
     * flag == true sends the result to the pick-up time field; false or null sends it to the
     * shipping time field. Both location strings must be non-null or the background task throws.
     */
    fun getTime(origin: String?, destination: String?, flag: Boolean?) {
        object : AsyncTask<String, String, String>() {
            override fun doInBackground(vararg strings: String): String {
                return getTimeAsync(origin!!, destination!!)
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)

                try {
                    // Comparing with == true lets a null flag fall through to the shipped branch.
                    if (flag == true) {

                        expectedTimeToPickOrder = result
                        ept?.isEnabled = false

                        // The part before "#" is the readable duration; if it is empty, as in
                        // "#900", the _d fallback text is shown instead.
                        if (expectedTimeToPickOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].length > 0) {
                            ept?.setText(expectedTimeToPickOrder.split("#".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                        }
                        else {
                            ept?.setText(expectedTimeToPickOrder_d)
                        }

                    } else {

                        expectedTimeToShippedOrder = result
                        if (expectedTimeToShippedOrder.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].length > 0) {
                            edt?.setText(expectedTimeToShippedOrder.split("#".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                        } else {
                            edt?.setText(expectedTimeToShippedOrder_d)
                        }

                        // The field is made read-only after it is filled, so the driver cannot
                        // edit the fetched time.
                        edt?.isEnabled = false


                    }

                } catch (e: Exception) {
                    // Any failure while filling the fields is only printed; the dialog below is
                    // still dismissed.
                    e.printStackTrace()
                }

                if (dialog != null) {
                    dialog!!.dismiss()
                }

                println("GOGGLE API : " + result)

            }

        }.execute()
    }


    /**
     * Reverse-geocodes one coordinate pair, given as decimal strings, and returns the first
     * address line of the first match. The lookup must yield at least one address, because index 0
     * is read after the try block.
     */
    fun getGeoCoder(latitude: String, longitude: String): String {


        var localeAdd: List<Address> = ArrayList()
        val geocoder = Geocoder(activity, Global.localGetDefault())

        try {
            localeAdd = geocoder.getFromLocation(java.lang.Double.parseDouble(latitude), java.lang.Double.parseDouble(longitude), 1)


        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val address = localeAdd[0].getAddressLine(0)
        localeAdd[0].locality
        localeAdd[0].adminArea
        localeAdd[0].countryName
        localeAdd[0].postalCode
        localeAdd[0].featureName

        return address
    }


    /**
     * Returns null when the geocoder gives a null list or when any step throws, such as an empty
     * result list or an IOException.
     */
    fun getLocationFromAddress(strAddress: String): LatLng? {

        var latLng: LatLng? = null

        val coder = Geocoder(activity, Global.localGetDefault())
        val address: List<Address?>?

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5)
            if (address == null) {
                return null
            }
            val location = address[0]
            location!!.latitude
            location.longitude

            // The coordinates come from two separate single-result lookups, one for latitude and
            // one for longitude, so the name is geocoded three times in all.
            var matches = coder.getFromLocationName(strAddress, 1)
            var latitude = matches!!.get(0)!!.latitude

            matches = coder.getFromLocationName(strAddress, 1)
            var longitude = matches!!.get(0)!!.longitude

            latLng = LatLng(latitude, longitude)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return latLng
    }


    override fun onConnectionSuspended(cause: Int) {
        // Reconnects the shared client, so onConnected runs again and repeats the settings check
        // and GPS registration.
        Global.mGoogleApiClient.connect()
    }


    override fun onConnected(connectionHint: Bundle?) {
        createLocationRequest()

        var mLocationSettingsRequestBuilder: LocationSettingsRequest.Builder? = null

        if (mLocationRequest != null) {
            mLocationSettingsRequestBuilder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!)
        }

        if (mLocationSettingsRequestBuilder != null) {
            mLocationSettingsRequestBuilder.setAlwaysShow(true)
        }

        // The settings check is asynchronous; its callback runs later and independently of the GPS
        // registration further down this method.
        val result = LocationServices.SettingsApi.checkLocationSettings(Global.mGoogleApiClient, mLocationSettingsRequestBuilder?.build())

        result.setResultCallback { locationSettingsResult ->
            val status = locationSettingsResult.status

            // Only SUCCESS and RESOLUTION_REQUIRED are handled; any other status leaves location
            // updates unstarted.
            when (status!!.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> {
                    startLocationUpdates()
                }

                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        // Shows the system prompt to turn on location; the user's answer comes
                        // back to activity with UPDATE_LOCATION_FOR_REQUEST_CODE.
                        status!!.startResolutionForResult(
                            (activity),
                            UPDATE_LOCATION_FOR_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }

                }
            }
        }

        val locationManager = getActivity()?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Returns without registering when there is no context or when neither fine nor coarse
        // location permission is granted.
        if ((context == null || ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)

                && (context == null || ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return
        }

        // Asks for GPS fixes at most every 10000 ms and only after a move of at least 10 metres,
        // delivered to this fragment as the LocationListener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10f, this)

    }


    /*
     * Fetches one order's details from the server and turns the JSON reply into Intent extras that
     * open OrderDetail. orderDetail builds a request map from Global values, including
     * Global.notificationOrderId, shows the shared companion dialog, and passes an ApiCallback to
     * Global.makeHTTPRequest. On success the callback either starts the order screen or shows the
     * server's message; on failure it reports a connection or server error. The edt and ept fields
     * feed the "edt" and "ept" extras only when the order status is 3 or more, and those extras are
     * later overwritten from the reply's timeInSec values.
     */
    // Loads the details of the notified order and opens the order screen with them.
    private fun orderDetail() {
        // Receives the raw response body as a String and reports errors through dialogs rather
        // than by throwing.
        val apiCallBack = object : ApiCallback<String> {
            override fun success(result: String) {

                // Stays null when the body is not valid JSON, which sends control to the
                // serverError dialog at the end of success.
                var response: JSONObject? = null
                try {
                    response = JSONObject(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (response != null) {
                    try {
                        val activity = this@HomeMapFragment.activity
                        val intent = Intent(activity, OrderDetail::class.java)
                        // optString returns "" for a missing status, so only an explicit "1" opens
                        // the order screen; anything else shows the server's msg.
                        if (response.optString("status") == "1") {

                            // getJSONObject throws if "data" is missing or not an object, and the
                            // outer catch then swallows it, so no screen starts.
                            val jsonObj = response.getJSONObject("data")
                            // Flattens the top-level fields into strings. Nested objects become
                            // their JSON text, which later lines parse again with JSONObject(...).
                            val data = java.util.HashMap<String, String>()
                            val iter = jsonObj.keys()
                            while (iter.hasNext()) {
                                val key = iter.next()
                                val value = jsonObj.optString(key)
                                data[key] = value
                            }

                            try {
                                var statuOfOrder = 0
                                try {
                                    // A missing orderStatus parses as "0", and non-numeric text
                                    // keeps 0. For example, "4" passes the check below and copies
                                    // the field text, while "2" gives "0".
                                    statuOfOrder = Integer.parseInt(data["orderStatus"] ?: "0")
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }

                                if (statuOfOrder >= 3) {
                                    intent.putExtra("edt", edt?.text.toString())
                                    intent.putExtra("ept", ept?.text.toString())
                                } else {
                                    intent.putExtra("edt", "0")
                                    intent.putExtra("ept", "0")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // The progress dialog closes before the remaining extras are built.
                            dialog?.dismiss()
                            // optString returns "" for an absent key, and JSONObject("") throws
                            // JSONException, which the outer catch handles.
                            val data1 = JSONObject(result).optString("data")
                            val pickupFromDetail2 = JSONObject(data1).optString("pickupFromDetail")

                            intent.putExtra("pickupLoc", JSONObject(pickupFromDetail2).optString("pickupAddress"))
                            val data2 = JSONObject(result).optString("data")
                            val dropToDetail = JSONObject(data2).optString("dropToDetail")

                            intent.putExtra("dropLoc", JSONObject(dropToDetail).optString("dropAddress"))
                            intent.putExtra("bookingId", Global.notificationOrderId)
                            // The price is the symbol, a space, and finalAmountToPay. For example,
                            // "$" and "12.50" give "$ 12.50".
                            val currencySymbol3 = JSONObject(data["priceDetail"] ?: null).optString("currencySymbol")

                            intent.putExtra("price", currencySymbol3 + " " + JSONObject(data["priceDetail"] ?: null).optString("finalAmountToPay"))
                            intent.putExtra("booking_date", data["addedon"])
                            var productItems = ""
                            try {
                                // Brackets and quotes are stripped from the content array's JSON
                                // text, so ["Box","Bag"] becomes Box,Bag. Any failure leaves
                                // productItems as "".
                                val menuItemArr = JSONObject(data["shippingType"]).getJSONArray("content")
                                productItems = menuItemArr.toString().replace("[", "").replace("]", "").replace("\"", "")
                            } catch (ignored: Exception) {
                            }

                            // The format is "type: items: declaredValue", built from the same
                            // shippingType object.
                            intent.putExtra("product_name", JSONObject(data["shippingType"]).optString("type") + ": " + productItems + ": " + JSONObject(data["shippingType"]).optString("declaredValue"))
                            // An absent or empty paymentDetail falls back to the localized
                            // "pending" label.
                            if ((data["paymentDetail"]?.length ?: 0) > 0) {
                                intent.putExtra("pay_type", JSONObject(data["paymentDetail"]).optString("paymentLabel"))
                            } else {
                                intent.putExtra("pay_type", Global.pageLanguageSetting.optString("pending"))
                            }
                            // Only these two spellings count as paid; any other value shows
                            // "pending".
                            if (data["paymentStatus"] == "completed" || data["paymentStatus"] == "Completed") {
                                intent.putExtra("pay_sta", Global.pageLanguageSetting.optString("completed"))
                            } else {
                                intent.putExtra("pay_sta", Global.pageLanguageSetting.optString("pending"))
                            }

                            // These extras replace the "ept" and "edt" values chosen by the
                            // orderStatus check above.
                            intent.putExtra("ept", Global.calculateTime(JSONObject(data["pickupFromDetail"]).optString("timeInSec")))
                            intent.putExtra("edt", Global.calculateTime(JSONObject(data["dropToDetail"]).optString("timeInSec")))
                            intent.putExtra("distanceTravelToDeliveryBoy", Global.distanceToTravel)
                            intent.putExtra("items", JSONObject(data["shippingType"]).optString("declaredValue"))
                            val currencySymbol = JSONObject(data["priceDetail"]).optString("currencySymbol")

                            // The discount and coupon come from priceDetail.details, a nested JSON
                            // string that is parsed twice.
                            intent.putExtra("discount", currencySymbol + " " + JSONObject(JSONObject(data["priceDetail"]!!).optString("details")).optString("discount"))
                            val currencySymbol2 = JSONObject(data["priceDetail"]!!).optString("currencySymbol")

                            intent.putExtra("coupon", currencySymbol2 + " " + JSONObject(JSONObject(data["priceDetail"]!!).optString("details")).optString("coupon"))
                            val currencySymbol4 = JSONObject(data["priceDetail"]!!).optString("currencySymbol")

                            intent.putExtra("gt", currencySymbol4 + " " + JSONObject(data["priceDetail"]!!).optString("finalAmountToPay"))
                            // Stored as JSON array text built from the otherChanges field.
                            intent.putExtra("charges", JSONArray(JSONObject(JSONObject(data["priceDetail"]!!).optString("details")).optString("otherChanges")).toString())
                            intent.putExtra("currencySymbol", JSONObject(data["priceDetail"]!!).optString("currencySymbol"))
                            intent.putExtra("sub_tot", JSONObject(data["priceDetail"]!!).optString("currencySymbol") + " " + JSONObject(data["priceDetail"]!!).optString("actualPrice"))
                            activity?.startActivity(intent)
                        } else {
                            // Any non-"1" status shows a non-cancelable alert with the server's
                            // msg.
                            dialog?.dismiss()
                            val builder = android.app.AlertDialog.Builder(activity)
                            builder.setCancelable(false)
                            builder.setTitle(Global.appName)
                            builder.setMessage(response.optString("msg"))
                            builder.setPositiveButton(Global.OK, OrderDetailDismissListener)
                            builder.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Global.customDialog(activity, Global.serverError)
                }
            }

            // An error text containing ConnectException is treated as no internet. Everything else
            // shows serverError followed by the error.
            override fun failure(error: String) {
                try {
                    if (error.contains("ConnectException")) {
                        Global.showAlertDialogNoInternet(getActivity())
                    } else {
                        Global.customDialog(getActivity(), Global.serverError + "\n" + error)
                    }
                } catch (e: Exception) {
                    // If the dialog helpers throw, the raw error text is shown instead.
                    Global.customDialog(getActivity(), error)
                }

            }
        }

        try {
            // Shown before the request starts; the success paths dismiss it.
            dialog?.show()
            val map = HashMap<String, String>()
            try {
                // These are the request fields the server uses to select the order.
                map["method"] = "getParticularOrderDeliveryInDetail"
                map["appId"] = Global.appId
                map["pageId"] = Global.pageIdentifire
                map["orderId"] = Global.notificationOrderId
                map["lang"] = Global.lang
            } catch (e: Exception) {
                Log.e("getParticular", e.toString())
            }

            // Prints the request map to standard output.
            println("deliveryboyDeliveredOrder : $map")
            try {
                // Each value's UTF-8 bytes are reread as ISO-8859-1 characters, so "é" becomes two
                // characters, and null values become "".
                val encodedMap = java.util.HashMap<String, String>()
                for (key in map.keys) {
                    var value = map[key]
                    if (value == null) {
                        value = ""
                    }
                    value = String(value.toByteArray(Charsets.UTF_8), StandardCharsets.ISO_8859_1)
                    encodedMap[key] = value
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Sends map to Global.DURL; apiCallBack receives the body or the error.
            Global.makeHTTPRequest(Global.DURL, map, getActivity(), apiCallBack)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /*
     * Shows the delivery user's position on a Google map and lets the user attach images to cells of a
     * grid. onStart hands start-up work to StartLocationTask, and drawPolyLine hands route drawing to
     * HomeMapFragmentDrawPolyLineTask. buildGoogleApiClient registers this fragment for the client's connection
     * callbacks, and createLocationRequest sets the update rate. onActivityResult handles a
     * location-settings result that restarts updates, an image read from mediaFilePath, and an image
     * picked by Uri; both image paths decode, crop and show the bitmap in the grid's selected cell.
     * The map, dialog, request and polyline flag live in the companion object, so every instance
     * shares them, and the receiver is registered in onResume and unregistered in onPause.
     */
    override fun onStart() {
        super.onStart()
        // Runs every time the fragment becomes visible, and the task receives this fragment.
        StartLocationTask(this@HomeMapFragment).execute()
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
        if (requestCode == UPDATE_LOCATION_FOR_REQUEST_CODE) {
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


    internal  fun drawPolyLine(sourceLatLng: LatLng, destinationLatLng: LatLng) {
        // Both points go to the task unchanged.
        HomeMapFragmentDrawPolyLineTask(this@HomeMapFragment,sourceLatLng,destinationLatLng).execute()
    }


    /**
     * Returns without action for a null map or a null or empty route; otherwise animates to the
     * route's first point at zoom 10, facing north.
     */
    fun zoomRoute(googleMap: GoogleMap?, lstLatLngRoute: List<LatLng>?) {

        if (googleMap == null || lstLatLngRoute == null || lstLatLngRoute.isEmpty()) return

        val boundsBuilder = LatLngBounds.Builder()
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

    override fun onResume() {
        super.onResume()
        if (userCalled) {
            dialog?.dismiss()
            userCalled = false
        }
        try {
            // A new tracker is made on each resume; when it has a fix, its coordinates are wrapped
            // in a Location and passed to onLocationChanged as if a listener had delivered them.
            val gpsTracker = GPSTrackerNew(context)
            if (gpsTracker.canGetLocation()) {
                gpsTracker.getLongitude()
                gpsTracker.getLatitude()
                val location = Location("")
                location.setLatitude(gpsTracker.getLatitude())
                location.setLongitude(gpsTracker.getLongitude())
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


    private fun btnDeclineorder()
    {
        orderOnProcess = false
        dialog?.show()

        var params1 = HashMap<String,String>()
        this.declineCallBack = object : ApiCallback<String>
        {
            override fun success(result: String)
            {
                try {
                    val responseObject = JSONObject(result)
                    dialog?.dismiss()
                    if(responseObject.optString("status") == "1") {

                        Global.customDialog(activity, responseObject.optString("msg"))

                        googleMap?.clear()
                        val relativeLayoutParams = rlMapLay?.layoutParams as RelativeLayout.LayoutParams
                        relativeLayoutParams.setMargins(0, 0, 0, 0)
                        rlMapLay?.layoutParams = relativeLayoutParams

                        acceptRl?.visibility = View.GONE
                        availableRl?.visibility = View.GONE
                        payLay?.visibility = View.GONE
                        availableRl?.visibility = View.VISIBLE
                        iAmOnTheWay?.visibility = View.GONE

                        googleMap?.clear()
                        try {
                            (toolbar?.findViewById<TextView>(R.id.toolbar_tv) as TextView).text = Global.pageLanguageSetting.optString("dhome")
                        }
                        catch (e : java.lang.Exception)
                        {
                            e.printStackTrace()
                        }
                    }
                    else {
                        Global.customDialog(activity, responseObject.optString("msg"))

                        googleMap?.clear()
                        val relativeLayoutParams = rlMapLay?.layoutParams as RelativeLayout.LayoutParams
                        relativeLayoutParams.setMargins(0, 0, 0, 0)
                        rlMapLay?.layoutParams = relativeLayoutParams

                        acceptRl?.visibility = View.GONE
                        availableRl?.visibility = View.GONE
                        payLay?.visibility = View.GONE
                        availableRl?.visibility = View.VISIBLE
                        iAmOnTheWay?.visibility = View.GONE

                        googleMap?.clear()

                    }
                }
                catch (e : java.lang.Exception)
                {
                    e.printStackTrace()
                    Global.customDialog(activity, Global.serverError + " ${e.message}")
                }
            }

            override fun failure(error: String)
            {
                try
                {
                    if (error.contains("ConnectException"))
                        Global.showAlertDialogNoInternet(getActivity())
                    else
                        Global.customDialog(getActivity(), Global.serverError+"\n"+error)
                }
                catch (ex: java.lang.Exception)
                {
                    Global.customDialog(getActivity(), error)
                }
            }
        }
        try
        {
            params1["method"] = "deliveryboyDeclineOrder"
            params1["deviceType"] = "android"
            params1["deviceToken"] = Global.deviceToken
            params1["appId"] = Global.appId
            params1["pageId"] = Global.pageIdentifire
            params1["deliveryBoyId"] = Global.deliveryBoyId
            params1["orderId"] = Global.notificationOrderId
            params1["lat"] = Global.userLatitude
            params1["long"] = Global.userLongitude
            params1["lang"] = Global.lang
            params1["deviceName"] = Global.getDeviceName()
            params1["deviceId"] = Settings.Secure.getString(getActivity()?.contentResolver, Settings.Secure.ANDROID_ID)
        }
        catch (ex : java.lang.Exception)
        {
            Log.e("deliveryboy", ex.toString())
        }

        println("deliveryboyDeclineOrder : $params1")

        val params = HashMap<String, String>()

        // Re-reads each value's UTF-8 bytes as ISO-8859-1 text
        try {
            for (key in params1.keys) {
                params[key] = String(params1[key]?.toByteArray(Charsets.UTF_8) ?: "".toByteArray(Charsets.UTF_8), StandardCharsets.ISO_8859_1)
            }
        }
        catch (e : java.lang.Exception)
        {
            e.printStackTrace()
        }

        Global.makeHTTPRequest(Global.DURL, params1, getActivity(), this.declineCallBack)

    }

    private fun initPubNub()
    {
        val pnConfiguration = PNConfiguration().apply {
            setSubscribeKey(Global.subscribeKey)
            setPublishKey(Global.publishKey)
            setUuid(deviceId)
        }
        pubnub = PubNub(pnConfiguration)
        channelName = Global.pubnubChannel
    }

    private fun publishData(klt: String, klg: String)
    {
        val message = JsonObject().apply {
            addProperty("klt", klt)
            addProperty("klg", klg)
        }

        val publish = pubnub?.publish()?.message(message)?.channel(channelName)
        publish?.async(PublishResultCallback)
    }

    private fun drawPolyLineNew(startingPoint: LatLng, endingPoint: LatLng?)
    {
        HomeMapFragmentDrawPolyLineNewTask(endingPoint,startingPoint).execute()
    }


    /*
     * Handles device location fixes and picked-image previews for a delivery map screen. Each fix,
     * when a connection is available, is stored in Global, shown as a marker, and used to move the
     * shared map camera. A server location update is scheduled, the coordinates are published, and for
     * order status "3" or "4" a line is drawn toward the pickup or drop location. processCapturedImage
     * decodes the image at mediaFilePath and shows it in the grid cell picked by the adapter's
     * selectedImage, with a cancel control that restores the cell.
     */
    @SuppressLint("MissingPermission")
    override fun onLocationChanged(location: Location) {
        // All of this handler, including writing coordinates to Global, runs only when
        // isInternetOn reports a connection. Otherwise the fix is dropped.
        if(InternetConnection.isInternetOn(requireActivity())) {
            Global.userLatitude = location.latitude.toString()
            Global.userLongitude = location.longitude.toString()

            val userPosition: LatLng = LatLng(location.latitude,
                    location.longitude)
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
                // After 5000 ms the update is sent with the stored availability and loginLogoutStatus
                // and the activity at that moment, which may be null if the fragment has detached.
                Handler().postDelayed(Runnable {
                    Global.updateLocation(Global.loginResponseMap.get("availibityStatus"), Global.loginResponseMap.get("loginLogoutStatus"), activity)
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

    fun getActionOpenGalleryFile(): ActivityResultLauncher<String> {
        return actionOpenGalleryFile
    }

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


    /*
     * Turns an image picked from the gallery into a file path, decodes it and shows it as a preview in
     * the selected cell of a grid, with a cancel control that restores that cell. The path comes from
     * a chain of resolvers, each tried only when the one before yields null. The Google API client and
     * location callbacks have empty bodies. The companion object holds static state shared by every
     * instance, plus height animations that expand and collapse a view.
     */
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
    private fun processGalleryImage(imgUri: Uri) {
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
            val cell = gridView?.getChildAt((gridView?.adapter as CustomGrid).getSelectedImage()) as ViewGroup

            val rlCaptureImage = cell.getChildAt(1)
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
}
