/*
 * Runs the splash screen. It picks the splash image, copies any notification extras into Global,
 * shows a progress dialog, builds the fused-location objects, posts CheckInternetRunnable and
 * starts the GPS service. getGlobalUrl derives Global.URL and Global.DURL from the bundled
 * www/manifest.json and starts ManifestUpdateTask. getPages fetches page settings into Global,
 * then either asks for the location permission or calls startLocationUpdates. Location results go
 * from the callback into updateLocationUI, which runs manageDeliveryBoyLogin once; that either
 * logs in with stored credentials and opens HomeActivity, or routes to Login. The nullable flag
 * mRequestingLocationUpdates gates that step and is shared by updateUI, updateLocationUI and
 * stopLocationUpdates.
 */
package android.deliveryboy.com

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.deliveryboy.com.activity.HomeActivity
import android.deliveryboy.com.activity.Login
import android.deliveryboy.com.fcm.NotificationView
import android.deliveryboy.com.testapp.utils.isTestFlightApp
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.DeliveryBoyApplication
import android.deliveryboy.com.utils.Global
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.androidquery.AQuery
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId

import java.io.IOException
import java.text.DateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : Activity() {

    /**
     * Nullable Boolean that starts as false; nothing in this class reads or writes it after that.
     */
    var flag: Boolean? = false
    /**
     * AQuery helper built in onCreate from the context field.
     */
    internal var aQuery: AQuery? = null
    /**
     * Set to this activity in onCreate. The anonymous callbacks use it for dialogs, intents and
     * finish(), so anything that runs before onCreate assigns it would see null.
     */
    internal var context: Activity? = null
    /**
     * Progress dialog shown in onCreate. It is dismissed when login succeeds or fails, when a page
     * request fails, when page parsing throws a JSONException, and before the delayed jump to
     * Login; other paths leave it showing.
     */
    internal var dialog: Dialog? = null
    internal var splash: ImageView? = null
    /**
     * Request parameters for getPages. It is a field, so a repeated getPages call overwrites the
     * same three keys instead of starting from an empty map.
     */
    internal var `object`: MutableMap<String, String> = HashMap()
    internal var response = ""
    internal var notificationView: NotificationView? = null

    /**
     * Delay in milliseconds before CheckInternetRunnable runs, posted in onCreate.
     */
    private val SPLASH_TIME_OUT = 100

    //Location code start

    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Checks the device location settings in startLocationUpdates before any updates are
     * requested.
     */
    private var mSettingsClient: SettingsClient? = null
    /**
     * Built by createLocationRequest; buildLocationSettingsRequest and requestLocationUpdates both
     * dereference it with !!.
     */
    private var mLocationRequest: LocationRequest? = null
    /**
     * Wraps mLocationRequest so checkLocationSettings can test whether the device can satisfy it.
     */
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    /**
     * Created once in createLocationCallback. The same instance must be passed to both
     * requestLocationUpdates and removeLocationUpdates so the removal matches the registration.
     */
    private var mLocationCallback: LocationCallback? = null

    // location last updated time
    private var mLastUpdateTime: String? = null

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     * This is 5000 ms, so the fastest interval works out to 2500 ms.
     */
    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 5000
    // The fastest rate for active location updates. Updates will never be more frequent
    // than this value.
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2
    // Keys for storing activity state in the Bundle.
    private val KEY_LOCATION = "location"
    /**
     * Bundle key read back in updateValuesFromBundle; the flag's key lives in the companion object
     * while these two keys are instance fields.
     */
    private val KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string"

    // Tracks the status of the location updates request.
    private var mRequestingLocationUpdates: Boolean? = null
    // Represents a geographical location.
    private var mCurrentLocation: Location? = null


    // Location code End


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles, so the
     * background is reapplied here instead of through a recreate and a new onCreate.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when {
            // Same test as in onCreate. The extra must be present and true on a test-flight build
            // to get splash_tf; every other case gets the normal splash.
            isTestFlightApp() && intent != null && intent.hasExtra("isFromTestFlight") &&
                    intent.getBooleanExtra("isFromTestFlight", false) ->
                splash?.setBackgroundResource(R.drawable.splash_tf)
            else ->
                splash?.setBackgroundResource(R.drawable.splash)
        }
        // CENTER_CROP fills the view and crops the image edges instead of letterboxing.
        splash?.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_lay)
        // Below API 26 the activity is locked to portrait in code; on API 26 and above the
        // orientation is left as the manifest sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        context = this
        aQuery = AQuery(context)
        // Found after setContentView, since findViewById searches the layout just inflated.
        splash = findViewById<ImageView>(R.id.splash)
        when {
            isTestFlightApp() && intent != null && intent.hasExtra("isFromTestFlight") &&
                    intent.getBooleanExtra("isFromTestFlight", false) ->
                splash?.setBackgroundResource(R.drawable.splash_tf)
            else ->
                splash?.setBackgroundResource(R.drawable.splash)
        }
        // Set again here because onConfigurationChanged is not called on first creation.
        splash?.setScaleType(ImageView.ScaleType.CENTER_CROP)

        // A test-flight build launched without the extra hands off to SplashTFActivity and
        // returns, so none of the setup below runs. A launch that carries the extra passes here
        // whatever its value, while the background choice above needs the value to be true.
        if (isTestFlightApp() && !intent?.hasExtra("isFromTestFlight")!!) {
            val testFlightIntent = Intent(this, SplashTFActivity::class.java)
            startActivity(testFlightIntent)
            finish()
            return
        }
        // A plain launcher start usually carries no extras; only a start with extras copies the
        // notification fields into Global.
        if (this.intent.extras != null) {
            handleNotification()
        }
        try {
            // Global.loaderMsg is filled later by getPages, so on a first start the dialog shows
            // whatever value Global held before. Any exception while building or showing the
            // dialog is caught so the startup chain still gets posted.
            dialog = DProgressDialog.progressDialog(context!!, Global.loaderMsg)
            if (dialog != null) {
                dialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (dialog != null)
                dialog?.dismiss()
        }

        //Location code below

        mRequestingLocationUpdates = false

        // Empty until the first location result stamps a time, or until a saved bundle restores
        // one.
        mLastUpdateTime = ""

        // Update values using data stored in the Bundle.
        updateValuesFromBundle(savedInstanceState)

        // Kick off the process of building a FusedLocationProviderClient.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Its checkLocationSettings call decides in startLocationUpdates whether updates can be
        // requested directly or a resolution dialog is needed.
        mSettingsClient = LocationServices.getSettingsClient(this)

        // createLocationRequest must run before buildLocationSettingsRequest, which adds
        // mLocationRequest with !! and would throw if it were still null.
        createLocationCallback()
        createLocationRequest()
        buildLocationSettingsRequest()

        // The startup chain runs getGlobalUrl, then updateJson, then getPages (through
        // ManifestUpdateTask), then the permission check, then the location fix, then
        // manageDeliveryBoyLogin. The login step needs a location first, so if any stage fails
        // quietly the splash screen stays up.
        Handler().postDelayed(CheckInternetRunnable(this), SPLASH_TIME_OUT.toLong())
        // API 26 and above requires startForegroundService for a service started from here; below
        // that a plain startService is used. The catch keeps a failure to start the service from
        // ending onCreate.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(DeliveryBoyApplication.getGPSServiceIntent())
            } else {
                startService(DeliveryBoyApplication.getGPSServiceIntent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Copies each known extra of the launching intent into a Global field. Every read sits in its
     * own try, so one failing key leaves the others intact and sets only its own field to "". The
     * caller checks that extras is non-null, which makes the !! unwraps below hold.
     */
    private fun handleNotification() {
        // The settings and orderId values read here are only logged; the orderId used later is
        // read again from the intent in manageDeliveryBoyLogin.
        val data = this.intent.extras!!.getString("settings")
        if (data != null) {
            Log.i("data", data)
            val orderId = this.intent.extras!!.getString("orderId")

        }

        try {
            // Bundle.getString gives null for an absent key rather than throwing, so the ""
            // fallbacks apply only when the read or assignment itself throws.
            Global.notificationMessage = this.intent.extras!!.getString("message")
        } catch (e: Exception) {
            e.printStackTrace()
            Global.notificationMessage = ""
        }

        try {
            // The same orderId extra also decides the fromNotification flag passed to HomeActivity
            // after a successful login.
            Global.notificationOrderId = this.intent.extras!!.getString("orderId")
        } catch (e: Exception) {
            Global.notificationOrderId = ""
        }

        try {
            Global.senderMobileNumber = this.intent.extras!!.getString("senderMobileNumber")
        } catch (e: Exception) {
            Global.senderMobileNumber = ""
        }

        try {
            Global.recieverMobileNumber = this.intent.extras!!.getString("recieverMobileNumber")
        } catch (e: Exception) {
            Global.recieverMobileNumber = ""
        }

        try {
            Global.notificationPrice = this.intent.extras!!.getString("price")
        } catch (e: Exception) {
            Global.notificationPrice = ""
        }

        try {
            Global.notificationDropLocation = this.intent.extras!!.getString("drop")
        } catch (e: Exception) {
            Global.notificationDropLocation = ""
        }

        try {
            Global.notificationPickupLocation = this.intent.extras!!.getString("pickup")
        } catch (e: Exception) {
            Global.notificationPickupLocation = ""
        }

        try {
            Global.distanceToTravel = this.intent.extras!!.getString("distanceToTravel")
        } catch (e: Exception) {
            Global.distanceToTravel = ""
        }

        try {
            Global.orderStatus = this.intent.extras!!.getString("orderStatus")
        } catch (e: Exception) {
            Global.orderStatus = ""
        }

        try {
            Global.senderName = this.intent.extras!!.getString("senderName")
        } catch (e: Exception) {
            Global.senderName = ""
        }

        try {
            Global.recieverName = this.intent.extras!!.getString("recieverName")
        } catch (e: Exception) {
            Global.recieverName = ""
        }

        try {
            Global.notificationPaymentLabel = this.intent.extras!!.getString("paymentLabel")
        } catch (e: Exception) {
            Global.notificationPaymentLabel = ""
        }

        try {
            Global.notificationPaymentMethod = this.intent.extras!!.getString("paymentMethod")
        } catch (e: Exception) {
            Global.notificationPaymentMethod = ""
        }

        try {
            if (Global.orderStatus == "1" || Global.orderStatus == "2") {

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    //Location Code start

    /**
     * Updates fields based on data stored in the bundle.

     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private fun updateValuesFromBundle(savedInstanceState: Bundle?) {
        // A null bundle means a fresh start, and all fields keep the defaults set in onCreate.
        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle.
            if (savedInstanceState.keySet().contains(Companion.KEY_REQUESTING_LOCATION_UPDATES)) {
                // Restores the flag only when its key is present; otherwise it keeps the false set
                // in onCreate just before this call.
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        Companion.KEY_REQUESTING_LOCATION_UPDATES)
            }

            // Update the value of mCurrentLocation from the Bundle.
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                // Restored location is the last fix saved before the activity was recreated.
                mCurrentLocation = savedInstanceState.getParcelable(KEY_LOCATION)
            }

            // Update the value of mLastUpdateTime from the Bundle and update the UI.
            if (savedInstanceState.keySet().contains(KEY_LAST_UPDATED_TIME_STRING)) {
                mLastUpdateTime = savedInstanceState.getString(KEY_LAST_UPDATED_TIME_STRING)
            }
            // Runs for any non-null bundle. updateUI sets the flag to true whatever value was
            // restored, so a restored location is enough to reach updateLocationUI's login step
            // right away.
            updateUI()
        }
    }


    /**
     * Sets up the location request with the update intervals above and high accuracy.
     */
    private fun createLocationRequest() {
        // Fresh request object; the three setters below give it the 5000 ms interval, the 2500 ms
        // fastest interval and high accuracy.
        mLocationRequest = LocationRequest()

        // Sets the desired interval for active location updates. This interval is inexact.
        mLocationRequest!!.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)

        // Sets the fastest rate for active location updates.
        mLocationRequest!!.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)

        // High accuracy asks the fused provider for the most precise fix it can get, which favours
        // GPS.
        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    /**
     * Creates a callback for receiving location events.
     */
    private fun createLocationCallback() {
        // Each delivered batch goes through this callback; only the most recent fix is kept.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)

                // The !! assumes the fused client never delivers a null result. lastLocation is
                // the newest fix in the batch.
                mCurrentLocation = locationResult!!.lastLocation
                // Time-of-day only, formatted in the default locale.
                mLastUpdateTime = DateFormat.getTimeInstance().format(Date())
                // Does nothing unless the flag is true, so results that arrive after the first
                // handled one are ignored.
                updateLocationUI()
            }
        }
    }

    /**
     * Requests location updates from the FusedLocationApi. Note: we don't call this unless location
     * runtime permission has been granted.
     */
    private fun startLocationUpdates() {
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient!!.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, object : OnSuccessListener<LocationSettingsResponse> {
                    // Runs on the main thread because the listener is bound to this activity, so
                    // Looper.myLooper() is the main looper and location callbacks are delivered
                    // there.
                    override fun onSuccess(locationSettingsResponse: LocationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied. :::::: ")

                        // Updates start only after the settings check passes; the callback then
                        // feeds updateLocationUI.
                        mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback!!, Looper.myLooper())

                        // Sets the flag to true so the first location result can reach the login
                        // step.
                        updateUI()
                    }
                })
                .addOnFailureListener(this, object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        // The status code picks the branch below; codes other than the two handled
                        // reach updateUI without any other action.
                        val statusCode = (e as ApiException).statusCode
                        when (statusCode) {
                            // The user can fix this case from a system dialog, such as turning
                            // location on.
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " + "location settings ")
                                try {
                                    // Show the dialog by calling startResolutionForResult().
                                    val rae = e as ResolvableApiException
                                    // The dialog's outcome comes back in onActivityResult with
                                    // REQUEST_CHECK_SETTINGS, where RESULT_OK restarts
                                    // startLocationUpdates.
                                    rae.startResolutionForResult(this@SplashActivity, REQUEST_CHECK_SETTINGS)
                                } catch (sie: IntentSender.SendIntentException) {
                                    Log.i(TAG, "PendingIntent unable to execute request.")
                                }

                            }
                            // The settings cannot be fixed from a dialog here, so only a long
                            // toast tells the user.
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                val errorMessage = "Location settings are inadequate, and cannot be " + "fixed here. Fix in Settings."
                                Log.e(TAG, errorMessage)

                                Toast.makeText(this@SplashActivity, errorMessage, Toast.LENGTH_LONG).show()
                                // updateUI runs right after this branch and sets the flag to true
                                // again.
                                mRequestingLocationUpdates = false
                            }
                        }

                        // Runs on every failure path, handled or not, leaving the flag true with
                        // no updates requested.
                        updateUI()
                    }
                })
    }

    /**
     * Updates all UI fields.
     */
    private fun updateUI() {
        // Every call arms the flag, whatever it held before.
        mRequestingLocationUpdates = true

        updateLocationUI()
    }

    /**
     * Sends the location to Global and starts the login only when the flag is armed and a fix is
     * known; otherwise it does nothing.
     */
    private fun updateLocationUI() {

        if (mRequestingLocationUpdates == true && mCurrentLocation != null) {
            // Stored as strings, such as "12.34" from a latitude of 12.34, because the login
            // request takes string parameters.
            Global.userLatitude = "" + mCurrentLocation!!.latitude
            Global.userLongitude = "" + mCurrentLocation!!.longitude
            // Login starts before updates are stopped, so the coordinates sent are the ones just
            // stored.
            manageDeliveryBoyLogin()
            // The flag is still true here, so stopLocationUpdates gets past its early return and
            // removes the updates. Clearing the flag first would make it return without removing
            // anything.
            stopLocationUpdates()
            // Clearing the flag keeps any result that arrives before removal completes from
            // starting a second login.
            mRequestingLocationUpdates = false

            Log.i(TAG, "updateLocationUI ::::: mRequestingLocationUpdates false")

        }

    }

    /**
     * A non-empty stored email means a returning user, who is logged in through an HTTP call to
     * Global.DURL. With no email the progress dialog is closed after 3 seconds and Login opens.
     * Both branches make sure a device token is stored first.
     */
    private fun manageDeliveryBoyLogin() {
        val prefs = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)

        // getString with default "" makes a missing key and an empty value the same case.
        if (prefs.getString("email", "") != "") {

            val name = prefs.getString("email", "")
            val pass = prefs.getString("pass", "")
            val param = HashMap<String, String>()
            // Reads the stored registration id first; registerGCM is only needed when it is empty.
            Global.deviceToken = Global.getRegistrationId(this)
            if (TextUtils.isEmpty(Global.deviceToken)) {
                // registerGCM returns before its background fetch finishes, so on a first run the
                // token sent below can still be empty.
                Global.deviceToken = registerGCM()
                Log.d("RegisterActivity", "GCM RegId: " + Global.deviceToken)
            }
            param["method"] = "deliveryBoyLogin"
            param["appId"] = Global.appId
            param["pageId"] = Global.pageIdentifire
            // Coordinates come from updateLocationUI, which stores them just before calling this
            // method.
            param["lat"] = Global.userLatitude
            param["long"] = Global.userLongitude
            // Both values were read with a "" default, so the !! unwraps hold; trimming removes
            // stray spaces kept from the login form.
            param["email"] = name!!.trim()
            param["password"] = pass!!.trim()
            param["deviceType"] = "android"
            param["deviceToken"] = Global.deviceToken
            param["deviceName"] = Global.getDeviceName()
            // ANDROID_ID is a per-device identifier from the system settings provider.
            param["deviceId"] = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
            param["lang"] = Global.lang
            // Sent on this automatic login from the splash screen.
            param["checkLogin"] = "1"
            // The password is filtered out before logging; the map sent keeps it.
            Log.i("Login param : ", "" + param.filterKeys { it != "password" }.toString())
            // Success and failure paths both end by showing something: HomeActivity, Login with a
            // toast, or an error dialog.
            var loginCallback = object : ApiCallback<String> {
                override fun success(json: String) {
                    val jsonObject: JSONObject
                    try {
                        jsonObject = JSONObject(json)


                        try {
                            // The status is compared as the string "1". optString gives "" for a
                            // missing status, so a reply without one takes the logout branch
                            // below.
                            if (jsonObject.optString("status") == "1") {
                                val jsonObjectData = jsonObject.getJSONObject("data")
                                // Each key under data is copied into loginResponseMap as a string;
                                // nested objects or arrays are stored as their JSON text.
                                val iterator = jsonObjectData.keys()
                                while (iterator.hasNext()) {
                                    val key = iterator.next()
                                    val `val` = jsonObjectData.optString(key)
                                    Global.loginResponseMap[key] = `val`
                                }


                                // Saves the same credentials again so the next start takes the
                                // automatic login branch.
                                val prefs = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                                val editor = prefs.edit()
                                editor.putString("email", name)
                                editor.putString("pass", pass)
                                editor.apply()

                                if (dialog != null)
                                    dialog?.dismiss()

                                println("MAP" + Global.loginResponseMap.toString())
                                // The server must send deliveryBoyId under data; a missing key
                                // leaves the map lookup null.
                                Global.deliveryBoyId = Global.loginResponseMap["deliveryBoyId"]
                                val mIntent = Intent(this@SplashActivity, HomeActivity::class.java)
                                // fromNotification depends on the launching intent's orderId. "57"
                                // has length 2 and gives "1"; "7" or "" gives "0"; with extras but
                                // no orderId no flag is added; with no extras the flag is "0".
                                if (this@SplashActivity.intent.extras != null) {
                                    val extra = this@SplashActivity.intent.extras
                                    val orderId = extra!!.getString("orderId")
                                    if (orderId != null) {
                                        if (orderId.length > 1) {
                                            mIntent.putExtra("fromNotification", "1")

                                        } else {
                                            mIntent.putExtra("fromNotification", "0")

                                        }
                                    }

                                } else {
                                    mIntent.putExtra("fromNotification", "0")

                                }

                                // finish() after starting HomeActivity removes the splash from the
                                // back stack.
                                startActivity(mIntent)
                                finish()
                            } else {
                                // A rejected login clears the stored credentials, the default
                                // preferences and Global, so the next start goes to Login instead
                                // of retrying.
                                var prefs = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                                prefs.edit().clear().apply()

                                PreferenceManager.getDefaultSharedPreferences(this@SplashActivity.context).edit().clear().apply();
                                Global.clearAll()
                                if (dialog != null)
                                    dialog?.dismiss()
                                // The password is filtered out of this log as well.
                                System.out.println("LOGOUT : " + param.filterKeys { it != "password" }.toString())
                                System.out.println("LOGOUT : " + jsonObject)
                                // Shows the server's msg; with no msg optString gives "", and the
                                // toast is empty.
                                Toast.makeText(this@SplashActivity, "" + jsonObject.optString("msg"), Toast.LENGTH_SHORT).show()
                                startActivity(Intent(this@SplashActivity, Login::class.java))
                                finish()
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } catch (e: Exception) {

                        e.printStackTrace()
                    }

                }

                // ConnectException in the failure text is treated as no network; any other failure
                // shows the server error text with the raw reply.
                override fun failure(json: String) {
                    try {
                        if (json.contains("ConnectException")) {
                            Global.showAlertDialogNoInternet(this@SplashActivity.baseContext);
                        } else {
                            Global.customDialog(this@SplashActivity.baseContext, Global.serverError + "\n" + json);
                        }
                    } catch (e: Exception) {
                        // Fallback when showing the first dialog throws; it uses the activity
                        // context instead of baseContext.
                        Global.customDialog(context, json);
                    }

                }
            }
            val map = HashMap<String, String>()
            try {
                for ((key, value) in param) {
                    map[key] = String(value.toByteArray(), charset("ISO-8859-1"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The request carries the param map, and loginCallback gets the reply.
            Global.makeHTTPRequest(Global.DURL, param, this, loginCallback);
        } else {
            Global.deviceToken = Global.getRegistrationId(this)
            if (TextUtils.isEmpty(Global.deviceToken)) {
                Global.deviceToken = registerGCM()
                Log.d("RegisterActivity", "GCM RegId: " + Global.deviceToken)
            }
            // Without stored credentials the splash stays 3000 ms before Login opens.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (dialog != null)
                        dialog?.dismiss()
                    // Kept in the companion object, so the last Login intent built outlives this
                    // activity instance.
                    loginIntent = Intent(context, Login::class.java)
                    context?.startActivity(loginIntent)
                    context!!.finish()
                }
            }, 3000)
        }

    }

    /**
     * Request codes and keys shared by the permission, settings and state-restore paths.
     */
    companion object {
        private var loginIntent: Intent? = null

        /**
         * Request code used by both requestPermissions calls and matched in
         * onRequestPermissionsResult.
         */
        internal var PERMISSIONS_MAIN_ACCESS = 4548

        /**
         * Log tag used by the location and permission paths.
         */
        private val TAG = SplashActivity::class.java.simpleName

        /**
         * Code used in requesting runtime permissions.
         */
        private val REQUEST_PERMISSIONS_REQUEST_CODE = 34

        /**
         * Constant used in the location settings dialog.
         */
        private val REQUEST_CHECK_SETTINGS = 0x1
        /**
         * Bundle key for the request flag, read in updateValuesFromBundle.
         */
        private val KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates"
    }

    /**
     * Creates a [LocationSettingsRequest] object for use in a location settings request.
     */
    private fun buildLocationSettingsRequest() {
        // The builder reads mLocationRequest with !!, which is why createLocationRequest has to
        // run first.
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest!!)
        mLocationSettingsRequest = builder.build()
    }

//Location Code end

    private fun checkPermissions(): Boolean {
        // Checks only fine location; coarse-only access counts as not granted.
        val permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Shows an indefinite snackbar with one action, taking both texts as string resource ids.
     */
    private fun showSnackbar(mainTextStringId: Int, actionStringId: Int,
                             listener: View.OnClickListener) {
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show()
    }

    /**
     * Requests the location permission, or shows a rationale if one should be shown.
     */
    private fun requestPermissions() {
        // The system returns true after an earlier denial without "Don't ask again", so the
        // snackbar explains before asking.
        val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.")
            val snackBar = Snackbar.make(
                    findViewById(android.R.id.content),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE
            ).setAction("Action") {
                // The request is made only when the user taps the snackbar action; until then the
                // startup chain waits.
                ActivityCompat.requestPermissions(this@SplashActivity,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                        PERMISSIONS_MAIN_ACCESS)
            }
            // Blue text on a light grey background, with the message at 28sp, makes the rationale
            // stand out on the splash image.
            snackBar.setActionTextColor(Color.BLUE)
            val snackBarView = snackBar.getView()
            snackBarView.setBackgroundColor(Color.LTGRAY)
            val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
            textView.setTextColor(Color.BLUE)
            // textSize is given in scaled pixels, so 28f is 28sp.
            textView.textSize = 28f
            snackBar.show()
        } else {
            Log.i(TAG, "Requesting permission")
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(this@SplashActivity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    PERMISSIONS_MAIN_ACCESS)

        }
    }


    /**
     * Other request codes, or a cancelled settings dialog, start nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user turned location on from the settings dialog, so the startup chain goes on.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
            startLocationUpdates()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
    }


    //---- get pages Api ----
    fun getPages() {
        // The try guards the three map writes; a failure is only logged and the request is still
        // sent.
        try {
            // Global.appId and Global.pageIdentifire must already be set when this runs.
            `object`.put("method", "getPages")
            `object`["appId"] = Global.appId
            `object`["pageIdentifire"] = Global.pageIdentifire
        } catch (e: Exception) {
            Log.e("getPages ", e.toString())
        }

        // A reply with a status key is treated as an error. A failure status shows its msg, and
        // any other status shows the raw reply. Only a reply with no status key is parsed as page
        // data.
        var pageCallback = object : ApiCallback<String> {
            override fun success(json: String) {
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject(json)
                    // The !! holds because the JSONObject was just built; a parse error goes to
                    // the outer catch.
                    if (jsonObject!!.has("status")) {
                        if (jsonObject.get("status") == "failure") {
                            Global.customDialog(context, jsonObject.optString("msg"));
                        } else {
                            println()
                            Global.customDialog(context, "uneven server response else \n" + json);


                        }
                    } else {
                        try {
                            // Every top-level key is copied into pageResponseMap as a string, so
                            // nested objects are stored as JSON text and parsed again below.
                            var iterator = jsonObject.keys()
                            while (iterator.hasNext()) {
                                var key = iterator.next()
                                var `val` = jsonObject.optString(key)
                                Global.pageResponseMap.put(key, `val`)
                            }

                            // languageSetting and styleAndNavigation are parsed back from their
                            // stored text; a malformed value throws JSONException, which the catch
                            // below turns into a server-error dialog.
                            Global.pageLanguageSetting = JSONObject(Global.pageResponseMap.get("languageSetting"))
                            Global.pageStyleAndNavigation = JSONObject(Global.pageResponseMap.get("styleAndNavigation"))
                            // Reads Global.jsonObject, not the local response. That object must
                            // already be filled in, presumably by ManifestUpdateTask.
                            Global.appName = Global.jsonObject!!.getJSONObject("appData").optString("appName")
                            Global.lang = Global.jsonObject!!.getJSONObject("appData").optString("lang")
                            // The text read here is what the failure callbacks in this class show
                            // as the server error.
                            Global.serverError = Global.pageLanguageSetting.optString("Internet_Connectivity_Is_Not_Available")
                            Global.OK = Global.pageLanguageSetting.optString("ok_mcom")
                            Global.registerFoodcourt = Global.pageLanguageSetting.optString("register_foodcourt")
                            Global.fPass = Global.pageLanguageSetting.optString("forgot_password_food")
                            Global.ddOrderDetail = Global.pageLanguageSetting.optString("Dd_Order_Detail")
                            // This value is the text the progress dialog in onCreate reads on
                            // later starts.
                            Global.loaderMsg = Global.pageLanguageSetting.optString("loader")
                            // Read from Global.jsonObject, not from the page reply.
                            Global.mapkey = Global.jsonObject.optString("googlePlacesApiKey")
                            // getJSONObject throws JSONException when cmsPageInfoDD is missing,
                            // which skips the rest of this block, permissions included.
                            val cmsPageInfoDD = jsonObject.getJSONObject("cmsPageInfoDD")
                            Global.privacyContent = cmsPageInfoDD.optString("privacyAndPolicy")
                            Global.tncContent = cmsPageInfoDD.optString("termsAndCondition")
                            try {
                                // Each optional style read sits in its own try, so a missing or
                                // bad value leaves that Global field as it was and parsing goes
                                // on.
                                Global.ToolbarBGColor = Global.getObjColor(JSONObject(Global.jsonObject.optString("appData")).optString("headerBarBackgroundColor"))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                // Lowercased with the default locale, so a value like "KM" is
                                // stored as "km".
                                Global.units = JSONObject(Global.pageResponseMap.get("generalSetting")).optString("distanceunit").lowercase(Locale.getDefault())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                // optJSONObject gives null when pubnubsetting is absent; the
                                // exception that follows is caught here and publishKey is left as
                                // it was.
                                Global.publishKey = JSONObject(Global.pageResponseMap.get("generalSetting")).optJSONObject("pubnubsetting").getString("publishKey")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                Global.subscribeKey = JSONObject(Global.pageResponseMap.get("generalSetting")).optJSONObject("pubnubsetting").getString("subscribeKey")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // All four header values share one try, so a bad text color also skips
                            // the icon color and the back-nav value.
                            try {
                                Global.ToolbartextColor = Color.parseColor(JSONObject(Global.jsonObject.optString("appData")).optString("headerBarTextColor"))
                                Global.ToolbarIconcolor = Color.parseColor(JSONObject(Global.jsonObject.optString("appData")).optString("headerBarIconColor"))

                                Global.ToolbartextColor = Color.parseColor(JSONObject(Global.jsonObject.optString("appData")).optString("headerBarTextColor"))

                                Global.ToolbarBackNavIcon = JSONObject(Global.jsonObject.optString("appData")).optString("headerBackNav")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // The button entry is a JSON array of colors: index 3 is used for the
                            // first button's text color and index 2 for its background.
                            val btnColor = JSONObject(Global.pageResponseMap.get("styleAndNavigation")).optString("button")
                            val buttonColorsForText = JSONArray(btnColor)
                            // optString gives "" for an index past the end, for example index 3 of
                            // a two-entry array, and Color.parseColor throws
                            // IllegalArgumentException on "". That is not a JSONException, so it
                            // reaches the outer catch, which only prints.
                            Global.firstBtnBgColorTextcolor = Color.parseColor(buttonColorsForText.optString(3))

                            val btnColor1 = JSONObject(Global.pageResponseMap.get("styleAndNavigation")).optString("button")
                            val buttonColorsForBg = JSONArray(btnColor1)
                            Global.firstBtnBgColor = Color.parseColor(buttonColorsForBg.optString(2))

                            // The secondaryButton array is read the same way: index 0 is the
                            // background and index 1 the text color.
                            val btn2Color = JSONObject(Global.pageResponseMap.get("styleAndNavigation")).optString("secondaryButton")
                            val secondaryColorsForBg = JSONArray(btn2Color)
                            Global.secondBtnBgColor = Color.parseColor(secondaryColorsForBg.optString(0))

                            val btn2Color1 = JSONObject(Global.pageResponseMap.get("styleAndNavigation")).optString("secondaryButton")
                            val secondaryColorsForText = JSONArray(btn2Color1)
                            Global.secondBtnBgColorTextcolor = Color.parseColor(secondaryColorsForText.optString(1))

                            // Start location updates once the location permission is granted
                            val permissioncheck = context?.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            // No permission means a request, or a rationale snackbar whose action
                            // asks again.
                            if (permissioncheck == null || permissioncheck != PackageManager.PERMISSION_GRANTED) {
                                // The location chain then resumes from onRequestPermissionsResult.
                                requestPermissions()
                            } else {
                                // Permission is already held, so the settings check and location
                                // updates start right away.
                                startLocationUpdates()

                            }

                        } catch (e: JSONException) {
                            // Closes the progress dialog and shows the server error text with the
                            // parse message.
                            e.printStackTrace()
                            if (dialog != null)
                                dialog?.dismiss()
                            Global.customDialog(context, Global.serverError + " \n" + e.message);

                        }

                    }
                } catch (e: Exception) {
                    // Errors that are not JSON errors, such as a bad color string, are only
                    // printed; the dialog stays and no permission step runs.
                    e.printStackTrace()
                }

            }

            // Closes the progress dialog first, so the error dialog is not covered by it.
            override fun failure(json: String) {
                try {
                    if (dialog != null)
                        dialog?.dismiss()

                    // Same split as the login failure: ConnectException in the text means no
                    // network, and anything else shows the server error with the reply.
                    if (json.contains("ConnectException")) {
                        Global.showAlertDialogNoInternet(this@SplashActivity.baseContext)
                    } else {
                        Global.customDialog(this@SplashActivity.baseContext, Global.serverError + "\n" + json);
                    }
                } catch (e: Exception) {
                    Global.customDialog(context, json);
                }

            }
        }

        try {
            var url = ""
            // The bundled manifest is parsed again for each read. When webserviceUrl contains the
            // fixed host string, the V2 AWS base plus Page.php is used; otherwise the reseller
            // base plus /webservices/Page.php.
            if (JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")).getJSONObject("appData").optString("webserviceUrl").contains("https://primary-api.example")) {
                url = JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")).getJSONObject("appData").optString("webserviceUrlV2AWS") + "Page.php"
            } else {
                url = JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")).getJSONObject("appData").optString("reseller") + "/webservices/Page.php"
            }
            // Sends the shared object map; pageCallback handles the reply.
            Global.makeHTTPRequest(url, `object`, this, pageCallback)
        } catch (e: JSONException) {
            // A manifest asset that cannot be parsed means no page request is sent.
            e.printStackTrace()
        }
    }

    //---- get pages Api ----
    //---- get global Api ----
    fun getGlobalUrl() {
        // A failure here, such as an unreadable asset, is only printed, and updateJson never runs.
        try {
            // Uses the same host test as getPages, so both requests pick the same server family.
            if (JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")).getJSONObject("appData").optString("webserviceUrl").contains("https://primary-api.example")) {
                Global.URL = JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")).getJSONObject("appData").optString("webserviceUrlV2AWS")
                // In this branch the base URL is used as is, with Demanddelivery.php added
                // directly after it.
                Global.DURL = Global.URL + "Demanddelivery.php"
            } else {
                Global.URL = JSONObject(Global.getJSONFromAsset(this, "www/manifest.json")).getJSONObject("appData").optString("webserviceUrl")
                // Every "/v2/" is removed before the path is added: a base of "base/api/v2/"
                // becomes "base/api/Demanddelivery.php".
                Global.DURL = Global.URL.replace("/v2/", "") + "/Demanddelivery.php"
            }
            // Runs only after Global.URL and Global.DURL are set, so the task and the later login
            // request see the derived URLs.
            updateJson(Global.URL, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Hands this activity, the given context and the base URL to ManifestUpdateTask and starts it.
     */
    fun updateJson(webserviceUrl: String, context: Context) {
        val updateForm = ManifestUpdateTask(this, context, webserviceUrl)
        updateForm.execute()
    }

    /**
     * Removes updates only while the flag is true; a false flag is an early return. The !!
     * requires the flag to be non-null, which onCreate ensures by setting it to false.
     */
    private fun stopLocationUpdates() {
        if (!mRequestingLocationUpdates!!) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.")
            return
        }

        // The callback passed must be the same instance registered in startLocationUpdates; the
        // listener then clears the flag once removal completes.
        mFusedLocationClient!!.removeLocationUpdates(mLocationCallback!!)
                .addOnCompleteListener(this@SplashActivity, object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        mRequestingLocationUpdates = false
                    }
                })
    }

    /**
     * Callback received when a permission request has been completed.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {

        // Only answers to PERMISSIONS_MAIN_ACCESS start location; other request codes have no
        // effect.
        if (requestCode == PERMISSIONS_MAIN_ACCESS) {
            // Every requested permission must be granted; a partial grant goes to the checks
            // below.
            if (hasAllPermissionsGranted(grantResults)) {
                startLocationUpdates()

            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                // Fine location still denied, for example when only coarse was granted, leads to
                // the dialog that opens the app settings.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    try {
                        askPermission()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // Fine is granted but another requested permission was denied; nothing else
                    // happens, and location updates are not started from here.
                    System.out.println("inner else")
                }
            } else {
                System.out.println("else")
            }


        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            val permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }


    }

    /**
     * Builds an alert with the bundled permission message and one button that opens this app's
     * settings page. Coming back from settings does not restart the location chain here.
     */
    fun askPermission() {
        try {
            // Uses the context field, so it needs onCreate to have run.
            val dialog = AlertDialog.Builder(context).create()
            dialog.setTitle("Need permission !")
            try {
                // The message comes from the bundled manifest's languageSetting, not from the page
                // reply, so it is available before getPages has run.
                val jsonObjectLang = JSONObject(Global.getJSONFromAsset(this@SplashActivity, "www/manifest.json")).getJSONObject("languageSetting")
                dialog.setMessage(jsonObjectLang.optString("permission_required_msg"))
            } catch (e: Exception) {
            }

            try {
                dialog.setIcon(R.drawable.fail)
            } catch (e: Exception) {
            }

            // The button label comes from Global.OK, which getPages fills in.
            dialog.setButton(Global.OK, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)))
                }
            })

            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Return the current state of the permissions needed.
     */
    fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        // An empty result array, such as a cancelled request, counts as not granted.
        if (grantResults.isEmpty()) return false
        // Any single DENIED entry makes the whole result false; for example [GRANTED, DENIED]
        // gives false.
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    /**
     * Returns the stored token when one exists and stores it again. Otherwise it starts a
     * background fetch and returns right away, so the value returned can still be empty while the
     * fetch runs.
     */
    fun registerGCM(): String {

        Global.deviceToken = Global.getRegistrationId(this)

        if (TextUtils.isEmpty(Global.deviceToken)) {
            // The token fetch blocks on the network, so it runs in an AsyncTask off the main
            // thread.
            object : AsyncTask<String, String, String>() {
                override fun doInBackground(vararg messages: String): String {
                    try {
                        //firebase
                        Global.deviceToken = FirebaseInstanceId.getInstance().getToken(getString(R.string.gcm_sender_id), "FCM")

                        // If getToken gives back a blank token, DeviceTokenListener is
                        // registered as a second way to obtain it.
                        if (Global.deviceToken.isBlank()) {
                            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this@SplashActivity, DeviceTokenListener)
                        }
                        Log.i(TAG, "Device Token " + Global.deviceToken);
                        // Stores the empty string when no token came back, so the next
                        // getRegistrationId also sees an empty id and tries again.
                        if (Global.deviceToken.length == 0) {
                            Global.storeRegistrationId(this@SplashActivity, "");
                        } else {
                            Global.storeRegistrationId(this@SplashActivity, Global.deviceToken);
                        }
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The task's result is not used; the token is passed on through
                    // Global.deviceToken and the stored registration id.
                    return ""
                }
            }.execute()
        } else {
            // The stored id was found, so it is written back unchanged and no network call is
            // made.
            Global.storeRegistrationId(this, Global.deviceToken);
        }

        return Global.deviceToken
    }
}
