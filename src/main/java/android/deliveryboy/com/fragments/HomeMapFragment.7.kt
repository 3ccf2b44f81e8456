/*
 * A delivery-person screen that collects photos and reports a delivered order. Tapping a cell of
 * the upload grid marks it selected, then opens a camera/gallery/cancel chooser. Runtime
 * permission requests send their results to onRequestPermissionsResult, which either reopens the
 * chooser or starts the camera. Before each camera launch, mediaFilePath is set to the file the
 * capture writes into. Two senders, one form-style and one multipart, post the delivery to
 * Global.DURL while the shared progress dialog is showing.
 */
package android.deliveryboy.com.fragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.deliveryboy.com.R
import android.deliveryboy.com.extensions.createImageMediaFile
import android.deliveryboy.com.extensions.provideUriFromFile
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.Utils
import android.location.LocationListener
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import com.google.android.gms.common.api.GoogleApiClient
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.HashMap

/**
 * The class is registered as a Google API client connection callback, a connection-failure
 * listener and a location listener, so it can also be handed to location and client APIs.
 */
class HomeMapFragment : Fragment(),
    GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks, LocationListener {


    companion object {

        /**
         * This lives in the companion, so one progress dialog is shared by every instance of the
         * fragment; both request senders show it before any network work starts.
         */
        private var dialog: Dialog?=null

    }


    /**
     * onRequestPermissionsResult tells requests apart by code: 2000 comes from a grid tap, 1 from
     * the camera option, and 100 is the location/storage code.
     */
    private val gridImageUploadPermissionStatus = 2000

    private var gridView: GridView?=null
    var photoURI: Uri? = null
    private var payLay: RelativeLayout? = null
    private var adapter: CustomGrid? = null

    /**
     * This holds the absolute path of the file the camera writes into. It is assigned before every
     * takePictureOriginal launch and also by createImageFile.
     */
    var mediaFilePath: String? = null
    private val CAMERA_CAPTURE_FOLDER = ""
    private val recorderFolder = ""

    /**
     * The launcher takes an output Uri, so the camera stores the full-size picture in the file
     * behind that Uri rather than returning a thumbnail.
     */
    private val takePictureOriginal: ActivityResultLauncher<Uri>


    /**
     * When this is null, each checkSelfPermission comparison below evaluates as "not granted", and
     * the dialog builder is never created.
     */
    private var activity: Activity?=null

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
                if (Build.VERSION.SDK_INT > 22) {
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
        builders?.setItems(item) { dialog, item1 ->
            if (item[item1] == Global.pageLanguageSetting.optString("camera_food")) {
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

            } else if (item[item1] == Global.pageLanguageSetting.optString("gallary_food")) {
                actionOpenGalleryFile.launch("image/*")
            } else if (item[item1] == Global.pageLanguageSetting.optString("cancel_social_network")) {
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
                    if (Build.VERSION.SDK_INT >= 23 && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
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
                    if (Build.VERSION.SDK_INT >= 23) {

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
                if (Build.VERSION.SDK_INT >= 23) {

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
     * FourthNotificationDataApiCallback that holds this fragment.
     */
    private fun fourthNotificationData() {
        dialog?.show()
        val params: MutableMap<String, String> = HashMap()
        var result = FourthNotificationDataApiCallback(this)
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
        val localHashMap = HashMap<String, String>()
        try {
            val iterator: Iterator<*> = params.keys.iterator()
            while (iterator.hasNext()) {
                var str2 = iterator.next() as String
                localHashMap[str2] = String((params[str2] ?: "").toByteArray(), StandardCharsets.ISO_8859_1)
            }
        } catch (localException: Exception) {
            localException.printStackTrace()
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
        val postMultipartRequest = Volley.newRequestQueue(getActivity())
        val bckprocessURL = Global.DURL
        val postMultiPartReq = FourthNotificationDataMultipartRequest(this, imageCout, 1,
            bckprocessURL,FourthNotificationDataMultipartListener(this),
            FourthNotificationDataMultipartErrorListener
        )
        val socketTimeout: Int = maxTimeOut
        // Volley's DefaultRetryPolicy grows the timeout by timeout × multiplier on each retry.
        // With one retry that means 60000 ms for the first attempt, then 120000 ms, so up to about
        // 180 s in total.
        val policy = DefaultRetryPolicy(socketTimeout, minRetry, 1.0f)
        postMultiPartReq.retryPolicy = policy
        postMultipartRequest.add(postMultiPartReq)

    }

}
