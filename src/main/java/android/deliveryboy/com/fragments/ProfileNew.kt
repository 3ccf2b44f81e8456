/*
 * Shows and edits a delivery driver's profile. onCreateView pre-fills fields from
 * Global.loginResponseMap, hides the form and calls hitProfileFieldData. That method's callback
 * fills profileList from the server's field list and hands it to manipulateProfileFieldData, which
 * shows, labels, enables and fills each field, then reveals the form. The toolbar's save item
 * reads the active fields back as tagged strings, validates them and passes a JSON object to
 * updateProfile, which posts it with an optional picture as a multipart request. The picture path
 * travels through the "my_image" preference: it is cleared on open, set by onActivityResult after
 * a camera or gallery pick, and read by updateProfile.
 */
package android.deliveryboy.com.fragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.deliveryboy.com.R
import android.deliveryboy.com.activity.ChangePassword
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.CircleImageViewBorder
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.PathUtils
import android.deliveryboy.com.utils.Utils
import android.deliveryboy.com.utils.networks.volley.VolleyMultipartRequest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus
import com.google.android.material.textfield.TextInputLayout

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.text.Charsets

import org.apache.http.entity.mime.content.FileBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * One fragment instance holds all form state: profileList (the server's field definitions), the
 * parallel id and name lists behind the two spinners, and the camera output path. Views are
 * reached both through aQuery, bound to the inflated root in onCreateView, and through getView(),
 * so the field methods expect the view to be attached when they run.
 */
class ProfileNew : Fragment() {

    /**
     * Bound to the root view in onCreateView; every aQuery.id(...) lookup below searches that
     * layout.
     */
    var aQuery: AQuery? = null
    /**
     * Kept as a field so the callback built in hitProfileFieldData can be passed to
     * Global.makeHTTPRequest.
     */
    var apiCallBack: ApiCallback<String>? = null
    /**
     * Its tag doubles as an edit flag. manipulateProfileFieldData sets it to "true" or "false"
     * from the profileImage field, and the click listener opens the picker unless the tag is
     * "false". An unset tag also allows the picker.
     */
    private var profilePic: CircleImageViewBorder? = null
    /**
     * Profile picture row; manipulateProfileFieldData makes it visible only when an active
     * profileImage field arrives.
     */
    var rl: LinearLayout? = null
    /**
     * Sub-folder of Global.getStorageDirectory that selectImage creates and clears of temp.jpg
     * before each pick.
     */
    private val recorderFolder = "VideoRecorder"
    /**
     * Request code passed to both requestPermissions calls here; onRequestPermissionsResult opens
     * the picker when a result with this code is granted.
     */
    private val permissionCode = 637
    /**
     * One map per field from the getDriveProfile reply, with every JSON value stored as a string.
     * It is refilled on each reply and read by both the form builder and the save handler.
     */
    private var profileList = java.util.ArrayList<HashMap<String, String>>()
    /**
     * Progress dialog shown while the field list loads and again while an update is sent.
     */
    var dialog: Dialog? = null
    /**
     * Set from the stored picture path in updateProfile; the upload itself uses the bytes put into
     * the multipart file map.
     */
    private var imageFile: FileBody? = null
    var countrySpinnner: Spinner? = null

    /**
     * Parallel lists: position i in countryListName holds the name whose server id is at position
     * i in countryListId. Position 0 is the field label paired with id "0", which the save handler
     * treats as nothing chosen.
     */
    var countryListId = ArrayList<String>()
    var countryListName = ArrayList<String>()
    /**
     * Same pairing for vehicles, with ids taken from the "_id" key of the vehicleForReg entries.
     */
    var vehicleListId = ArrayList<String>()
    var vehicleListName = ArrayList<String>()
    /**
     * Rebuilt on each save press; after sorting it is replaced by a new list.
     */
    var submitList = ArrayList<String>()
    /**
     * Content URI handed to the camera app as EXTRA_OUTPUT.
     */
    var photoURI: Uri? = null
    /**
     * Absolute path of the file created for the camera; onActivityResult decodes it after a
     * capture that returns with request code 12345.
     */
    var mediaFile: String? = ""
    /**
     * Folder used by getOutputMediaFile for camera files addressed by a plain file URI.
     */
    private val CAMERA_CAPTURE_FOLDER = "Camera"

    /**
     * Builds the screen in a fixed order: title, menu and save listener first, then the dialog is
     * shown and the form hidden before hitProfileFieldData is called. This order keeps fields out
     * of sight until the server's field list decides which ones are shown. The login-data prefill
     * lines run after the load is started, and manipulateProfileFieldData sets those boxes again
     * from each field's userValue.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.profile, container, false)
        val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
        // A missing toolbar or title view throws inside this block; the error is printed and the
        // rest of the screen is still built.
        try {
            (toolbar?.findViewById<View>(R.id.toolbar_tv) as TextView).setText(Global.pageLanguageSetting.optString("dir_profile"))
            (toolbar!!.findViewById<View>(R.id.toolbar_tv) as TextView).setTextColor(Global.ToolbartextColor)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Adds the save item to the activity's toolbar; the listener below handles its click.
        toolbar?.inflateMenu(R.menu.update_menu)

        aQuery = AQuery(activity, view)
        // Created once and reused both by the field load and by updateProfile.
        dialog = activity?.let { DProgressDialog.progressDialog(it, Global.loaderMsg) }
        // Empties the picture path so updateProfile sends no picture unless one is chosen during
        // this visit; onActivityResult fills it again after a pick.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", "").apply()

        profilePic = view.findViewById(R.id.profile_pic)

        // Save handler. It gathers each active field from profileList into submitList, then sorts
        // and de-duplicates it and turns it into a key map. Next it runs the required and format
        // checks in a fixed order, stopping with a toast at the first failure. Only after all
        // checks pass does it build the JSON for updateProfile. It returns false on every path.
        toolbar?.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Address chosen below from the optional or the mandatory key, then matched
                // against the e-mail pattern.
                var email=""
                if (item.itemId == R.id.save) {
                    submitList.clear()
                    // Each entry is "field[*]:value$label"; a trailing "*" marks a mandatory field
                    for (i in 0 until profileList.size) {
                        // Inside the loop, item is one field map from profileList and hides the
                        // MenuItem parameter of the same name.
                        val item = profileList[i]
                        // Set to "*" for mandatory fields, so the key becomes for example "city*";
                        // the checks below look up keys with and without the star.
                        var mand=""
                        if (item["isMandatory"] == "1")
                            mand = "*"
                        if (item["addField"] == "firstName") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.f_name)?.text
                                val editable1 = aQuery?.id(R.id.f_name)?.tag
                                // The tag holds the field's fieldValue text, set by
                                // manipulateProfileFieldData. A mandatory first name "Ann"
                                // labelled "First Name" therefore gives "firstName*:Ann$First
                                // Name".
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }

                        } else if (item["addField"] == "lastName") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.l_name)?.text
                                val editable1 = aQuery?.id(R.id.l_name)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "email") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.email_p)?.text
                                val editable1 = aQuery?.id(R.id.email_p)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "password") {

                        } else if (item["addField"] == "phoneNumber") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.mobile_p)?.text
                                val editable1 = aQuery?.id(R.id.mobile_p)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "gender") {
                            // Gender entries never carry "*" or a label. The text of whichever
                            // radio button is checked is sent, and manipulateProfileFieldData sets
                            // that text from the subField fieldValue. With no button checked
                            // nothing is added for gender.
                            val rb1 = view.findViewById<RadioButton>(R.id.rd1)
                            if (rb1 != null && rb1.isChecked)
                                submitList.add("${item["addField"]}:${rb1.text}")
                            val rb2 = view.findViewById<RadioButton>(R.id.rd2)
                            if (rb2 != null && rb2.isChecked)
                                submitList.add("${item["addField"]}:${rb2.text}")
                            val rb3 = view.findViewById<RadioButton>(R.id.rd3)
                            if (rb3 != null && rb3.isChecked)
                                submitList.add("${item["addField"]}:${rb3.text}")
                        } else if (item["addField"] == "vehicles") {
                            if (item["isActive"] == "1")
                            {
                                // Spinners carry no tag; the selected name is mapped back to its
                                // id through the parallel lists.
                                val editable = view.findViewById<Spinner>(R.id.vehicle_type_spinner)?.selectedItem
                                // The selected name's position in vehicleListName picks the id at
                                // the same position. With names [label, "Bike", "Van"] and ids
                                // ["0", "a1", "b2"], choosing "Van" gives "vehicles:b2", and
                                // leaving the label row gives "vehicles:0".
                                submitList.add("${item["addField"]}$mand:${vehicleListId[vehicleListName.indexOf(editable.toString())]}")
                            }
                        } else if (item["addField"] == "registrationNumber") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.reg_num)?.text
                                val editable1 = aQuery?.id(R.id.reg_num)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "licenceNumber") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.licence)?.text
                                val editable1 = aQuery?.id(R.id.licence)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "VehicleModelName") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.model_name)?.text
                                val editable1 = aQuery?.id(R.id.model_name)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "address") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.address)?.text
                                val editable1 = aQuery?.id(R.id.address)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "region") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.region)?.text
                                val editable1 = aQuery?.id(R.id.region)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "city") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.city)?.text
                                val editable1 = aQuery?.id(R.id.city)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "zip") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.zip)?.text
                                val editable1 = aQuery?.id(R.id.zip)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "state") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.state)?.text
                                val editable1 = aQuery?.id(R.id.state)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        } else if (item["addField"] == "country") {
                            if (item["isActive"] == "1")
                            {
                                val editable = view.findViewById<Spinner>(R.id.cspinner)?.selectedItem
                                // Same lookup for countries; the id behind the label row is "0",
                                // which the country check below rejects when the field is
                                // mandatory.
                                submitList.add("${item["addField"]}$mand:${countryListId[countryListName.indexOf(editable.toString())]}")
                            }
                        } else if (item["addField"] == "passportNumber") {
                            if (item["isActive"] == "1")
                            {
                                val editable = aQuery?.id(R.id.passport)?.text
                                val editable1 = aQuery?.id(R.id.passport)?.tag
                                submitList.add("${item["addField"]}$mand:${editable?.toString()?.trim()}$$editable1")
                            }
                        }
                    }

                    // Sorting ignores case, so keys end up in alphabetical order, and any two
                    // entries that differ only in case collapse into one.
                    val set = submitList.toSortedSet(String.CASE_INSENSITIVE_ORDER)
                    submitList = ArrayList<String>(set)
                    // Keys keep the "*" suffix, so "email" and "email*" are distinct keys, and
                    // each check below asks for the form it needs.
                    val map = HashMap<String, Any>()
                    for (item in submitList) {
                        // Splitting at ":" separates the key from "value$label". For text fields
                        // the value part always contains "$", so even an empty entry such as
                        // "city*:$City" becomes key "city*" with value "$City".
                        val splitList = item.split(":")
                        // An entry stays if its key is mandatory or its value part is non-empty.
                        // Whether the typed text itself is empty is tested after the split on "$"
                        // below.
                        if (splitList[0].contains("*") || splitList[1]!="") {
                            map[splitList[0]] = splitList[1]
                        }
                    }

                    val finalObject = JSONObject()
                    println(map.toString())
                    // Required check. "firstName*:$First Name" stores "$First Name", which splits
                    // into "" and "First Name", so the toast shows the label followed by the
                    // DD_IS_REQ text. When the key is missing the lookup gives null rather than
                    // "", so the check passes.
                    if(map["firstName*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["firstName*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["lastName*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["lastName*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["email*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show()
                        return false
                    }
                    // First e-mail pass. It fails with the invalid-email toast when a non-empty
                    // optional address has no "@", or when a mandatory entry has no "@" anywhere
                    // in its "value$label" string.
                    if ((map["email"] != null && map["email"].toString().split("$")[0] != "" && !map["email"].toString().contains("@")) || (map["email*"] != null && !map["email*"].toString().contains(
                            "@"
                        ))
                    ) {
                        Toast.makeText(
                            activity,
                            Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"),
                            Toast.LENGTH_SHORT
                        ).show()
                        return false
                    }
                    // The mandatory key is read when the optional one is absent; with neither (an
                    // inactive field) the address is empty.
                    if (map["email"] == null) {
                        email=(map["email*"] ?: "").toString().split("$")[0]
                    }
                    else
                    {
                        email=map["email"].toString().split("$")[0]
                    }
                    // A given address must fully match Patterns.EMAIL_ADDRESS; an optional one may
                    // be left empty. The '@' checks above are a cheaper first pass with the same
                    // toast.
                    if (email != "" && !validEmail(email)) {
                        Toast.makeText(
                            activity,
                            Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"),
                            Toast.LENGTH_SHORT
                        ).show()
                        return false
                    }
                    // Phone is checked only when mandatory. Empty text gets the required toast
                    // first, then fewer than 6 characters get the invalid-phone toast, so "12345"
                    // fails and "123456" passes. An optional phone is not length-checked.
                    if(map["phoneNumber*"]!=null && map["phoneNumber*"].toString().split("$")[0]!=null && map["phoneNumber*"].toString().split("$")[0].length<1) {
                        Toast.makeText(activity, "${map["phoneNumber*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["phoneNumber*"]!=null && map["phoneNumber*"].toString().split("$")[0]!=null && map["phoneNumber*"].toString().split("$")[0].length<6) {
                        Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_INVALID_PHONE_PASS_VALID"), Toast.LENGTH_SHORT).show()
                        return false
                    }
                    // Vehicle and country values have no "$" part, so the split returns the id
                    // itself; "0" means the label row is still selected.
                    if(map["vehicles*"]?.toString()?.split("$")?.get(0)=="0") {
                        Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_Select_Vehicle_Type"), Toast.LENGTH_SHORT).show()
                        return false
                    }
                    // The remaining required checks repeat the firstName pattern for each
                    // mandatory text field, in the order they appear here.
                    if(map["registrationNumber*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["registrationNumber*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["licenceNumber*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["licenceNumber*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["VehicleModelName*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["VehicleModelName*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["address*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["address*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["region*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["region*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["city*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["city*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["zip*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["zip*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["state*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["state*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["country*"]?.toString()?.split("$")?.get(0)=="0") {
                        // Unlike the other checks, this toast starts with fixed text rather than a
                        // server label, because country entries carry no label.
                        Toast.makeText(activity, "Country ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    if(map["passportNumber*"]?.toString()?.split("$")?.get(0)=="") {
                        Toast.makeText(activity, "${map["passportNumber*"]?.toString()?.split("$")?.get(1)} ${Global.pageLanguageSetting.optString("DD_IS_REQ")}", Toast.LENGTH_SHORT).show()
                        return false
                    }
                    // Each kept entry becomes {"key": name, "value": text} under the name without
                    // "*". For example, "city*:Springfield$City" yields finalObject.city =
                    // {"key":"city","value":"Springfield"}. An entry whose whole value string
                    // equals "0" (an unchosen optional spinner) is left out, while an empty
                    // optional text field is still sent with value "".
                    map.forEach {
                        val keyObject=JSONObject()
                        try {
                            keyObject.put("key", it.key.replace("*",""))
                            keyObject.put("value", it.value.toString().trim().split("$")[0])
                            if(it.value!="0") {
                                finalObject.put(it.key.replace("*", ""), keyObject)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Reached only when every check has passed; the JSON string goes into the
                    // "data" parameter of the update.
                    updateProfile(finalObject.toString())
                }
                return false
            }
        })
        // The form stays hidden behind the dialog until manipulateProfileFieldData makes
        // profile_parent visible and dismisses the dialog.
        dialog?.show()
        (view.findViewById<View>(R.id.profile_parent) as LinearLayout).visibility=View.GONE

        // Starts the field load. Its success callback runs manipulateProfileFieldData; its failure
        // callback shows the message and dismisses the dialog without revealing the form.
        hitProfileFieldData()
        aQuery?.id(R.id.title_tv)?.text((Global.loginResponseMap["firstName"] + " " + Global.loginResponseMap["lastName"]))

        // The phone line under the name is hidden when the login data has no phone or an empty
        // one.
        if ((Global.loginResponseMap["phone"]?.length ?: 0) > 0) {
            aQuery?.id(R.id.mobile_tv)?.text("( " + Global.loginResponseMap["phone"] + " )")
        } else {
            aQuery?.id(R.id.mobile_tv)?.visibility(View.GONE)
        }
        // Login-data prefill of the editable boxes; manipulateProfileFieldData sets these boxes
        // again from each field's userValue.
        aQuery?.id(R.id.f_name)?.text(Global.loginResponseMap["firstName"])
        aQuery?.id(R.id.l_name)?.text(Global.loginResponseMap["lastName"])
        aQuery?.id(R.id.email_p)?.text(Global.loginResponseMap["email"])
        aQuery?.id(R.id.mobile_p)?.text(Global.loginResponseMap["phone"])
        // Filler text only; this class never reads the password, which is changed through
        // ChangePassword.
        aQuery?.id(R.id.password_ed)?.text("ekwfhe")
        aQuery?.id(R.id.my_pro)?.text(Global.pageLanguageSetting.optString("My_Profile"))
        aQuery?.id(R.id.priv)?.text(Global.pageLanguageSetting.optString("Dd_Privacy_Setting"))
        rl = view.findViewById(R.id.profile_pic_layout)

        // The update button is styled and labelled but then hidden; saving goes through the
        // toolbar item instead.
        aQuery?.id(R.id.update)?.getButton()?.setBackgroundColor(Global.firstBtnBgColor)
        aQuery?.id(R.id.update)?.getButton()?.text = Global.pageLanguageSetting.optString("forum_submit")
        aQuery?.id(R.id.update)?.visibility(View.GONE)


        // Spinner over the picture. It is hidden once the download ends in either outcome, or at
        // once when there is no picture URL.
        val progressBar = view.findViewById<View>(R.id.img_pb) as ProgressBar

        if ((Global.loginResponseMap["profilePic"]?.length ?: 0) > 0) {
            // The URL is forced to https before loading, and the bitmap is scaled to 300x300
            // without filtering. If the callback gets no bitmap, bitmap!! throws and the catch
            // only hides the progress bar.
            aQuery?.ajax(Global.loginResponseMap["profilePic"]?.replace("http:", "https:"), Bitmap::class.java, 0, object : AjaxCallback<Bitmap>() {
                override fun callback(url: String?, bitmap: Bitmap?, status: AjaxStatus?) {
                    super.callback(url, bitmap, status)
                    try {
                        val scaled = Bitmap.createScaledBitmap(bitmap!!, 300, 300, false)
                        profilePic?.setImageBitmap(scaled)
                        progressBar.visibility = View.GONE
                    } catch (e: Exception) {
                        progressBar.visibility = View.GONE
                    }
                }
            })
        } else {
            progressBar.visibility = View.GONE
        }

        // Above API 22, storage permission is checked at click time. When it is missing, it is
        // requested with permissionCode, and onRequestPermissionsResult opens the picker once it
        // is granted. On API 22 and lower the picker opens directly.
        profilePic?.setOnClickListener {
            if (profilePic?.tag != "false") {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                    if (activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Global.hideKeyBoard(view.findViewById<View>(android.R.id.content),activity)
                        println("else of permission")
                        selectImage()
                    }
                    else {
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), permissionCode)
                        System.out.println("if of permission")
                    }

                }
                else
                {
                    Global.hideKeyBoard(view.findViewById<View>(android.R.id.content),activity)
                    println("else of <22")
                    selectImage()
                }
            }
        }

        return view
    }

    private fun validEmail(email: String): Boolean {
        val pattern = Patterns.EMAIL_ADDRESS
        return pattern.matcher(email).matches()
    }

    /**
     * Handles two request codes. For permissionCode only the first result is examined: that is
     * CAMERA when the request came from selectImage, and storage when it came from the picture
     * click. Storage is then re-checked before the picker opens, so a granted camera with denied
     * storage ends silently. A denied first result shows DD_ALLOW_PERMISSION and opens this app's
     * settings page.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 100 path: a granted first result still needs location permission to continue, while
        // a denied one shows Dd_Permission_denied and then also the settings toast below.
        if (requestCode == 100) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
            } else {
                Toast.makeText(activity, Global.pageLanguageSetting.optString("Dd_Permission_denied"), Toast.LENGTH_LONG).show()
            }
            // Same grant test repeated, so on denial under code 100 both toasts appear before the
            // settings page opens.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                        System.out.println("if")
                        return
                    }
                    System.out.println("else")
                    selectImage()
                }
            } else {
                Toast.makeText(activity, Global.pageLanguageSetting.optString("DD_ALLOW_PERMISSION"), Toast.LENGTH_LONG).show()
                // The "package:" URI opens the system details page for this app, where the user
                // can grant the permission by hand.
                val myAppSettings = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity?.packageName))
                startActivity(myAppSettings)

            }

        }
        else if (requestCode == permissionCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                        System.out.println("if")
                        return
                    }
                    System.out.println("else")
                    selectImage()
                }
            } else {
                Toast.makeText(activity, Global.pageLanguageSetting.optString("DD_ALLOW_PERMISSION"), Toast.LENGTH_LONG).show()
                val myAppSettings = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity?.packageName))
                startActivity(myAppSettings)

            }

        }
    }

    /**
     * Offers camera, gallery or cancel. The chosen row is identified by comparing its label with
     * the language strings, so if two labels are equal the earlier branch wins. Results come back
     * to onActivityResult with code 12345 for the camera and 2 for the gallery.
     */
    private fun selectImage() {
        val items = arrayOf<CharSequence>(Global.pageLanguageSetting.optString("camera_food"), Global.pageLanguageSetting.optString("gallary_food"), Global.pageLanguageSetting.optString("cancel_social_network"))
        // Ensures the VideoRecorder folder exists and removes temp.jpg from it; the capture file
        // itself is made by createImageFile in another folder.
        val mediaStorageDir = File(Global.getStorageDirectory(activity), recorderFolder)
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
        File(mediaStorageDir.path, "temp.jpg").delete()

        val builder = activity?.let { AlertDialog.Builder(it) }
        builder?.setTitle("Add Photo!")
        builder?.setItems(items) { dialog, item ->
            if (items[item] == Global.pageLanguageSetting.optString("camera_food")) {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // The camera needs its own permission. If it is missing, camera and both
                    // storage permissions are requested with permissionCode, and
                    // onRequestPermissionsResult reopens this chooser, so the user picks camera
                    // again.
                    if (activity?.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            val m_intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                // The capture intent is launched only when some app can handle it.
                                if (m_intent.resolveActivity(activity!!.applicationContext.getPackageManager()) != null) {
                                    var photoFile: File? = null
                                    try {
                                        // createImageFile also records the path in mediaFile,
                                        // which onActivityResult decodes because the camera writes
                                        // to the given URI rather than returning the image.
                                        photoFile = createImageFile()
                                    } catch (ex: IOException) {
                                        // Error occurred while creating the File
                                    }

                                    // Continue only if the File was successfully created
                                    if (photoFile != null) {
                                        // The authority must match a FileProvider declared for
                                        // this app under the package name plus ".provider". A file
                                        // outside the provider's configured paths makes
                                        // getUriForFile throw, and the outer catch prints the
                                        // error.
                                        photoURI = FileProvider.getUriForFile(activity!!.applicationContext,
                                                activity!!.applicationContext.packageName + ".provider",
                                                photoFile)
                                        Log.e("Package URI: ",photoURI.toString())
                                        m_intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                                        // Lets the camera app open the content URI it is given.
                                        m_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        startActivityForResult(m_intent, 12345)
                                    }
                                }
                            } else {
                                photoURI = Uri.fromFile(getOutputMediaFile())
                                m_intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                                startActivityForResult(m_intent, 12345)

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else
                        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE), permissionCode)
                }

            } else if (items[item] == Global.pageLanguageSetting.optString("gallary_food")) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent, "Select File"), 2)
            } else if (items[item] == Global.pageLanguageSetting.optString("cancel_social_network")) {
                dialog.dismiss()
            }
        }

        builder?.show()

    }

    /**
     * Builds, without creating it, the path Camera/IMG_yyyyMMdd_HHmmss.jpg under the app storage
     * directory; two calls in the same second give the same path.
     */
    private fun getOutputMediaFile(): File {
        val mediaStorageDir = File(Global.getStorageDirectory(context), CAMERA_CAPTURE_FOLDER)
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        val timeStamp = Utils.simpleDateFormatUtil("yyyyMMdd_HHmmss", Utils.localGetDefault(), Date())
        return File(mediaStorageDir.path,
                "IMG_" + timeStamp + ".jpg")
    }

    /**
     * Creates an empty file named JPEG_<timestamp>_<random digits>.jpg in the app's external
     * Downloads folder; createTempFile adds the digits, so names do not clash. A null external
     * folder makes !! throw a NullPointerException, which the IOException catch in selectImage
     * does not take but its outer catch does.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = Utils.simpleDateFormatUtil("yyyyMMdd_HHmmss", Utils.localGetDefault(), Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = activity?.applicationContext?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        )

        // Remember the path so the captured photo can be decoded afterwards
        mediaFile = image.absolutePath
        return image
    }

    /**
     * Only RESULT_OK results are handled. Code 12345 decodes the camera file from mediaFile, and
     * every other code is treated as a gallery pick read from data.data. Each branch shows the
     * image and stores a readable file path in "my_image" for updateProfile. A decode failure is
     * printed and leaves the previous picture in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

              if (requestCode == 12345) {
                try {
                    val myOptions = BitmapFactory.Options()

                    // inSampleSize 1 decodes at full resolution; the scaled copy keeps the same
                    // size, and CenterCrop produces the bitmap shown in the circle.
                    myOptions.inSampleSize = 1
                    val bitmap = BitmapFactory.decodeFile(mediaFile.toString(), myOptions)


                    val scaled = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                    val circleBit = Global.CenterCrop(scaled)
                    // The manufacturer comparison is case-sensitive; only on a match is the bitmap
                    // passed through Global.rotateSamsungImage with the file path.
                    if (Build.MANUFACTURER.equals("samsung")) {

                        profilePic?.setBackgroundResource(0)
                        profilePic?.setImageBitmap(Global.rotateSamsungImage(mediaFile.toString(), circleBit))
                        // The stored path is the camera file itself, which updateProfile reads
                        // as-is.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", mediaFile.toString()).apply()
                    } else {
                        profilePic?.setBackgroundResource(0)
                        profilePic?.setImageBitmap(circleBit)
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", mediaFile.toString()).apply()

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {

                try {
                    val selectedImageUri = data?.data
                    // Several resolvers are tried in turn until one yields a path; an exception in
                    // the later ones sets the path to empty.
                    var sourcePath: String? = Global.getPath(selectedImageUri, activity)
                    if (sourcePath == null) {
                        if (selectedImageUri != null && selectedImageUri.toString().contains("/storage/emulated/0/")) {
                            sourcePath = Global.getPath(selectedImageUri, activity)
                        }
                    }
                    if (sourcePath == null) {
                        try {
                            sourcePath = Global.getPathnew(selectedImageUri, activity)
                            if (sourcePath == null) {
                                sourcePath = Global.getPathFile(activity, selectedImageUri)
                            }
                            if (sourcePath == null) {
                                sourcePath = Global.getPath(selectedImageUri, activity)
                            }
                            if (sourcePath == null) {
                                sourcePath = PathUtils.getPath(activity, selectedImageUri)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            sourcePath = ""
                        }

                    }
                    // The resolved path is stored first and then replaced by the copy made below
                    // once decoding succeeds; if decoding throws, the resolved path stays.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", sourcePath).apply()

                    // The picked content is copied into filesDir/test, so a plain file path exists
                    // for decoding and uploading whatever the source URI is.
                    val filePath2 = selectedImageUri?.let { copyFileToInternalStorage(it, "test") }
                    val myOptions = BitmapFactory.Options()
                    myOptions.inSampleSize = 1
                    // An undecodable file gives a null bitmap; the next line then throws and the
                    // catch below prints the error.
                    val bitmap = BitmapFactory.decodeFile(filePath2, myOptions)
                    val scaled = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
                    if (Build.MANUFACTURER.equals("samsung")) {

                        profilePic?.setBackgroundResource(0)
                        profilePic?.setImageBitmap(Global.rotateSamsungImage(filePath2, scaled))
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", filePath2).apply()

                    } else {

                        profilePic?.setBackgroundResource(0)
                        profilePic?.setImageBitmap(scaled)
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("my_image", filePath2).apply()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Code 1 only logs the file name taken from the returned URI's path.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                var sourceFile: File? = null
                val selectedImageUri = data?.data
                if (selectedImageUri != null) {
                    sourceFile = File(selectedImageUri.getPath());
                }
                Log.d("", "File : " + sourceFile?.getName());

            }
        }
    }

    /**
     * Sends the validated field JSON, plus fixed device and status parameters, as a multipart
     * request to Global.DURL. The "my_image" file is attached when a path is stored. The dialog is
     * shown here and dismissed in the success listener.
     */
    private fun updateProfile(customData:String) {
        try {
            dialog?.show()
            val param = HashMap<String, String>()
            val file = HashMap<String, VolleyMultipartRequest.DataPart>()
            param["method"] = "customRegisterDeliveryBoy"
            param["deliveryBoyId"] = Global.deliveryBoyId
            param["appId"] = Global.appId
            param["pageId"] = Global.pageIdentifire
            param["availibityStatus"] = "1"
            param["deviceId"] = android.provider.Settings.Secure.getString(activity?.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
            param["deviceType"] = "android"
            param["deviceName"] = Global.getDeviceName()
            param["status"] = "1"
            param["deviceToken"] = Global.deviceToken
            param["loginLogoutStatus"] = "0"

            // Location is sent only when both coordinates are non-empty.
            if (Global.userLatitude != null && Global.userLongitude.length > 0 && Global.userLatitude.length > 0) {
                param["lat"] = Global.userLatitude
                param["longi"] = Global.userLongitude
            }
            param["data"] = customData

            // An empty path means no picture was chosen during this visit. Otherwise the whole
            // file is read into memory and sent under the part name profilePic.
            val mediaCaptureFilePath = PreferenceManager.getDefaultSharedPreferences(context).getString("my_image", "")
            if (mediaCaptureFilePath == "") {
                println("testing")
            } else {
                imageFile = FileBody(File(mediaCaptureFilePath))
                file["profilePic"] = VolleyMultipartRequest.DataPart("my_image.png", Global.fullyReadFileToBytes(mediaCaptureFilePath), "image/jpeg")
            }
            var param1 = HashMap<String, String>()
            try {
                var value = ""
                for (key in param.keys) {
                    if (param[key] == null) {
                        value = ""
                    } else {
                        value = param[key]!!
                    }
                    // Each value's UTF-8 bytes are re-read as ISO-8859-1, one character per byte,
                    // so "é" becomes the two characters "Ã©". This converted map is what the
                    // request sends.
                    param1[key] = String(value.toByteArray(Charsets.UTF_8), StandardCharsets.ISO_8859_1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val mRequestQueue = Volley.newRequestQueue(activity)
            // Status "1" shows the server's msg as a toast; any other status, or a body that
            // cannot be parsed, shows a dialog instead. Errors that reach the error listener only
            // print their stack trace.
            val multipartRequest = ProfileMultipartRequest(this, param1, file, 1, Global.DURL, Response.Listener<NetworkResponse?> { response ->
                val resultResponse = String(response!!.data, Charsets.UTF_8)
                try {
                    dialog?.dismiss()
                    val object1 = JSONObject(resultResponse)
                    if (object1.optString("status") == "1") {
                        Toast.makeText(activity, (JSONObject(resultResponse).optString("msg")), Toast.LENGTH_LONG).show()
                    } else {
                        Global.customDialog(activity, (JSONObject(resultResponse).optString("msg")))
                    }
                } catch (e: Exception) {
                    Global.customDialog(activity, e.message)
                }
            }, Response.ErrorListener { error -> error.printStackTrace() })
            // Each attempt waits up to 60 seconds, using Volley's default retry count and backoff.
            multipartRequest.setRetryPolicy(DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            mRequestQueue.add(multipartRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the field definitions for this driver and hands them to manipulateProfileFieldData.
     * Each JSON object in "data" becomes a map of string values, and nested values such as
     * subField are kept as JSON text to be parsed later. manipulateProfileFieldData also runs when
     * status is not "1"; the list is then empty, so only the prefill shows.
     */
    private fun hitProfileFieldData() {
        val param = HashMap<String, String>()
        try {
            apiCallBack = object : ApiCallback<String> {
                override fun success(result: String) {
                    // A reply that comes after the screen was left has no form to fill.
                    if (view == null) return
                    // Cleared first so that a later reply does not add to the previous fields.
                    profileList.clear()
                    val jobj = JSONObject(result)
                    if (jobj.optString("status") == "1") {
                        if (jobj.has("data")) {
                            val jarr = jobj.optJSONArray("data")
                            if (jarr != null && jarr.length() > 0) {
                                for (i in 0 until jarr.length()) {
                                    val item = HashMap<String, String>()
                                    val obj = jarr.getJSONObject(i)
                                    val iter = obj.keys()
                                    while (iter.hasNext()) {
                                        val key = iter.next()
                                        // optString turns arrays and objects into their JSON text,
                                        // which the gender branch later parses back into a
                                        // JSONArray.
                                        item[key] = obj.optString(key)
                                    }
                                    profileList.add(item)
                                }
                            }
                        }
                    }
                    manipulateProfileFieldData()
                }

                override fun failure(result: String) {
                    Global.customDialog(activity, result)
                    dialog?.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        param["method"] = "getDriveProfile"
        param["appId"] = Global.appId
        param["pageId"] = Global.pageIdentifire
        param["deliveryBoyId"] = Global.deliveryBoyId
        param["lang"] = Global.lang

        // With no page identifier no request is sent, so the dialog shown in onCreateView stays up
        // and the form stays hidden.
        if (Global.pageIdentifire != null) {
            var param1 = HashMap<String, String>()
            try {
                var value = ""
                for (key in param.keys) {
                    if (param[key] == null) {
                        value = ""
                    } else {
                        value = param[key]!!
                    }
                    param1[key] = String(value.toByteArray(Charsets.UTF_8), StandardCharsets.ISO_8859_1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The request carries param, and the reply goes to apiCallBack built above.
            Global.makeHTTPRequest(Global.DURL, param, activity, apiCallBack)
        } else {
            System.out.println("param.toString() else : " + Global.pageIdentifire)
        }

    }

    /**
     * Works in two passes. The first packs each field, except an active profileImage, into a
     * ":"-joined string keyed by its list index. The second splits each string back and applies it
     * to the matching views. It ends by showing the form and dismissing the dialog a second later.
     */
    fun manipulateProfileFieldData() {
        val setter = HashMap<String, String>()
        try {
            for (i in 0 until profileList.size) {
                // An active profileImage field only reveals the picture row and sets the picture's
                // edit tag. It gets no setter entry, so the second pass finds addField null at
                // that index and matches no branch; an inactive profileImage is packed but also
                // matches no branch.
                if (profileList[i]["fieldType"] == "profileImage" && profileList[i]["isActive"] == "1") {
                    rl?.visibility = View.VISIBLE
                    if (profileList[i]["isEditable"] == "0") {
                        profilePic?.tag = "false"
                    } else {
                        profilePic?.tag = "true"
                    }
                } else
                    setter[i.toString()] = profileList[i]["addField"] + ":" + profileList[i]["isEditable"] + ":" + (profileList[i]["userValue"] ?: "") + ":" + profileList[i]["isActive"] + ":" + profileList[i]["isMandatory"] + ":" + profileList[i]["fieldValue"]
            }
            println(setter)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        for (x in 0 until profileList.size) {
            val partsAdd = setter[x.toString()]?.split(":")
            var addField = partsAdd?.get(0)
            var isEditable = partsAdd?.get(1)
            var userValue = partsAdd?.get(2)
            var isActive = partsAdd?.get(3)
            var mand = partsAdd?.get(4)
            var unique = partsAdd?.get(5)
            // The visible label is fieldValue, with " *" added for mandatory fields; the tag set
            // below keeps the plain fieldValue for the save handler's toasts.
            var label = if (mand == "1") {
                profileList[x]["fieldValue"] + " *"
            } else {
                profileList[x]["fieldValue"]
            }
            when {


                // Text-field pattern, repeated in the branches below: fill the box with userValue
                // and tag it with the plain label. When editable, show the edit icon and enable
                // the box; when inactive, hide the whole row. Finally set the hint. Boxes are only
                // ever enabled here, never disabled.
                addField == "firstName" -> {
                    aQuery?.id(R.id.f_name)?.text(userValue)
                    aQuery?.id(R.id.f_name)?.tag(unique)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.f_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.f_name)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.f_name_ll)?.visibility(View.GONE)
                    }
                    (getView()?.findViewById<View>(R.id.f_name_t) as TextInputLayout).hint=label
                }

              addField == "lastName" -> {
                  aQuery?.id(R.id.l_name)?.text(userValue)
                  aQuery?.id(R.id.l_name)?.tag(unique)
                  if (isEditable == "1") {
                      aQuery?.id(R.id.l_edit)?.visibility(View.VISIBLE)
                      aQuery?.id(R.id.l_name)?.enabled(true)
                  }
                  if (isActive == "0") {
                      aQuery?.id(R.id.l_name_ll)?.visibility(View.GONE)
                  }
                  (getView()?.findViewById<View>(R.id.l_name_t) as TextInputLayout).hint=label
                }

              addField == "email" -> {
                  aQuery?.id(R.id.email_p)?.text(userValue)
                  aQuery?.id(R.id.email_p)?.tag(unique)
                  if (isEditable == "1") {
                      aQuery?.id(R.id.e_edit)?.visibility(View.VISIBLE)
                      aQuery?.id(R.id.email_p)?.enabled(true)
                  }
                  if (isActive == "0") {
                      aQuery?.id(R.id.email_ll)?.visibility(View.GONE)
                  }
                  (getView()?.findViewById<View>(R.id.email_p_t) as TextInputLayout).hint=label
                }

              // Unlike first name, last name and email, the phone row is first made visible, so
              // only an inactive flag hides it.
              addField == "phoneNumber" -> {
                  aQuery?.id(R.id.mobile_ll)?.visibility(View.VISIBLE)
                  aQuery?.id(R.id.mobile_p)?.text(userValue)
                  aQuery?.id(R.id.mobile_p)?.tag(unique)
                  if (isEditable == "1") {
                      aQuery?.id(R.id.m_edit)?.visibility(View.VISIBLE)
                      aQuery?.id(R.id.mobile_p)?.enabled(true)
                  }
                  if (isActive == "0") {
                      aQuery?.id(R.id.mobile_ll)?.visibility(View.GONE)
                  }
                  (getView()?.findViewById<View>(R.id.mobile_p_t) as TextInputLayout).hint=label
                }

              // Password has no text to fill. When the field is editable, a click on the row or
              // the box opens ChangePassword. The touch listener consumes every touch on the box
              // and opens ChangePassword when the finger lifts.
              addField == "password" -> {
                  aQuery?.id(R.id.password_ll)?.visibility(View.VISIBLE)
                  if (isEditable == "1") {
                      aQuery?.id(R.id.p_edit)?.visibility(View.VISIBLE)
                      aQuery?.id(R.id.p_edit)?.tag(unique)
                      val passwordLayout = getView()?.findViewById<LinearLayout>(R.id.password)
                      passwordLayout?.setOnClickListener(object : View.OnClickListener {
                          override fun onClick(v: View?) {
                              Global.hideKeyBoard(getView()?.findViewById<View>(android.R.id.content),activity)
                              val i = Intent(activity, ChangePassword::class.java)
                              startActivity(i)
                          }
                      })

                      val passwordField = passwordLayout?.findViewById<View>(R.id.password_ed)
                      passwordField?.isEnabled=true
                      passwordField?.setOnClickListener(object : View.OnClickListener {
                          override fun onClick(v: View?) {
                              val i = Intent(activity, ChangePassword::class.java)
                              startActivity(i)
                          }
                      })
                      passwordField?.setOnTouchListener(object : View.OnTouchListener {
                          override fun onTouch(v: View?, event: MotionEvent): Boolean {
                              if (MotionEvent.ACTION_UP == event.action) {
                                  Global.hideKeyBoard(getView()?.findViewById<View>(android.R.id.content),activity)
                                  val i = Intent(activity, ChangePassword::class.java)
                                  startActivity(i)
                              }
                              return true
                          }
                      })
                  }
                  if (isActive == "0") {
                      aQuery?.id(R.id.password_ll)?.visibility(View.GONE)
                  }
                  (getView()?.findViewById<View>(R.id.password_ed_t) as TextInputLayout).hint=label
                }

                addField == "gender" -> {
                    aQuery?.id(R.id.gender_ll)?.visibility(View.VISIBLE)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.gender_ll)
                    }
                    // addField is always "gender" in this branch, so the loop yields "Gender "
                    // with a trailing space as the row title.
                    val words = addField!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    var finalAdd = ""
                    for (i in words) {
                        finalAdd += i.substring(0, 1).uppercase(Locale.getDefault())+ i.substring(1) + " "
                    }
                    aQuery?.id(R.id.rd_text)?.text(finalAdd)
                    if (isActive == "0") {
                        aQuery?.id(R.id.gender_ll)?.visibility(View.GONE)
                    }

                    // The gender options come from the subField JSON. Entries labelled male,
                    // female and both set the text of rd1, rd2 and rd3 to their fieldValue, and
                    // isSelected "1" checks that button. The save handler sends the checked
                    // button's text, so it returns this fieldValue.
                    try {
                        for (i in 0 until profileList.size) {
                            if (profileList[i]["fieldType"] == "gender") {
                                val subFields = profileList[i]["subField"]
                                val subFieldJsonArray = JSONArray(subFields)
                                for (j in 0 until subFieldJsonArray.length()) {
                                    val jobj = subFieldJsonArray.getJSONObject(j)
                                    if (jobj.optString("fieldLabel") == "female" && getView()?.findViewById<RadioButton>(R.id.rd2) != null)
                                        getView()?.findViewById<RadioButton>(R.id.rd2)?.text = jobj.optString("fieldValue")
                                    if (jobj.optString("fieldLabel") == "male" && getView()?.findViewById<RadioButton>(R.id.rd1) != null)
                                        getView()?.findViewById<RadioButton>(R.id.rd1)?.text = jobj.optString("fieldValue")
                                    if (jobj.optString("fieldLabel") == "both" && getView()?.findViewById<RadioButton>(R.id.rd3) != null)
                                        getView()?.findViewById<RadioButton>(R.id.rd3)?.text = jobj.optString("fieldValue")

                                    if (jobj.optString("fieldLabel") == "male") {
                                        if (jobj.optString("isSelected") == "1" && getView()?.findViewById<RadioButton>(R.id.rd1) != null) {
                                            getView()?.findViewById<RadioButton>(R.id.rd1)?.isChecked = true
                                        }
                                    } else if (jobj.optString("fieldLabel") == "female") {
                                        if (jobj.optString("isSelected") == "1" && getView()?.findViewById<RadioButton>(R.id.rd2) != null) {
                                            getView()?.findViewById<RadioButton>(R.id.rd2)?.isChecked = true
                                        }
                                    } else if (jobj.optString("fieldLabel") == "both") {
                                        if (jobj.optString("isSelected") == "1" && getView()?.findViewById<RadioButton>(R.id.rd3) != null) {
                                            getView()?.findViewById<RadioButton>(R.id.rd3)?.isChecked = true
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            // The spinner list starts with the field label at id "0", followed by every entry of
            // vehicleForReg from Global.pageResponseMap in order.
            addField == "vehicles" -> {
                aQuery?.id(R.id.vehicle_type_ll)?.visibility(View.VISIBLE)
                if (isEditable == "1") {
                    aQuery?.id(R.id.v_edit)?.visibility(View.VISIBLE)
                    aQuery?.id(R.id.vehicle_type)?.enabled(true)
                }
                if (isActive == "0") {
                    aQuery?.id(R.id.vehicle_type_ll)?.visibility(View.GONE)

                }
                (getView()?.findViewById<View>(R.id.vehicle_tv) as TextView).text = label
                aQuery?.id(R.id.vehicle_tv)?.tag(unique)
                try {
                    val resulltArray = Global.pageResponseMap.get("vehicleForReg")
                    val jArray = JSONArray(resulltArray)
                    if(label!=null)
                    vehicleListName.add(label)
                    vehicleListId.add("0")
                    for (i in 0 until jArray.length()) {
                        vehicleListName.add(jArray.getJSONObject(i).optString("name"))
                        vehicleListId.add(jArray.getJSONObject(i).optString("_id"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val adapterList = ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, vehicleListName)
                adapterList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                val vehicleSpinner = getView()?.findViewById<View>(R.id.vehicle_type_spinner) as Spinner?
                vehicleSpinner?.adapter = adapterList

                // The saved selection is applied a second later: the position of userValue in
                // vehicleListId. For example, userValue "b2" with ids ["0","a1","b2"] selects
                // position 2.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        vehicleSpinner?.setSelection(vehicleListId.indexOf(userValue))
                    }
                }, 1000)
            }

              addField == "registrationNumber" -> {
                  aQuery?.id(R.id.reg_num_ll)?.visibility(View.VISIBLE)
                  aQuery?.id(R.id.reg_num)?.text(userValue)
                  aQuery?.id(R.id.reg_num)?.tag(unique)
                  if (isEditable == "1") {
                      aQuery?.id(R.id.vrn_edit)?.visibility(View.VISIBLE)
                      aQuery?.id(R.id.reg_num)?.enabled(true)
                  }
                  if (isActive == "0") {
                      aQuery?.id(R.id.reg_num_ll)?.visibility(View.GONE)
                  }
                  (getView()?.findViewById<View>(R.id.reg_num_t) as TextInputLayout).hint=label
                }

              addField == "licenceNumber" -> {
                  aQuery?.id(R.id.licence_ll)?.visibility(View.VISIBLE)
                  aQuery?.id(R.id.licence)?.text(userValue)
                  aQuery?.id(R.id.licence)?.tag(unique)
                  if (isEditable == "1") {
                      aQuery?.id(R.id.licence_edit)?.visibility(View.VISIBLE)
                      aQuery?.id(R.id.licence)?.enabled(true)
                  }
                  if (isActive == "0") {
                      aQuery?.id(R.id.licence_ll)?.visibility(View.GONE)
                  }
                  (getView()?.findViewById<View>(R.id.licence_t) as TextInputLayout).hint=label
                }

                addField == "VehicleModelName" -> {
                    aQuery?.id(R.id.model_name_ll)?.visibility(View.VISIBLE)
                    aQuery?.id(R.id.model_name)?.text(userValue)
                    aQuery?.id(R.id.model_name)?.tag(unique)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.vmn)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.model_name)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.model_name_ll)?.visibility(View.GONE)
                    }
                    (getView()?.findViewById<View>(R.id.model_name_t) as TextInputLayout).hint=label
                }

                addField == "address" -> {
                    aQuery?.id(R.id.address_ll)?.visibility(View.VISIBLE)
                    aQuery?.id(R.id.address)?.text(userValue)
                    aQuery?.id(R.id.address)?.tag(unique)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.a_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.address)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.address_ll)?.visibility(View.GONE)
                    }
                    (getView()?.findViewById<View>(R.id.address_t) as TextInputLayout).hint=label
                }

                addField == "region" -> {
                    aQuery?.id(R.id.region_ll)?.visibility(View.VISIBLE)
                    aQuery?.id(R.id.region)?.text(userValue)
                    aQuery?.id(R.id.region)?.tag(unique)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.region_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.region)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.region_ll)?.visibility(View.GONE)
                    }
                    (getView()?.findViewById<View>(R.id.region_t) as TextInputLayout).hint=label
                }

                addField == "city" -> {
                    aQuery?.id(R.id.city_ll)?.visibility(View.VISIBLE)
                    aQuery?.id(R.id.city)?.text(userValue)
                    aQuery?.id(R.id.city)?.tag(unique)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.city_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.city)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.city_ll)?.visibility(View.GONE)
                    }
                    (getView()?.findViewById<View>(R.id.city_t) as TextInputLayout).hint=label
                }

                addField == "zip" -> {
                    aQuery?.id(R.id.zip_ll)?.visibility(View.VISIBLE)
                    aQuery?.id(R.id.zip)?.text(userValue)
                    aQuery?.id(R.id.zip)?.tag(unique)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.z_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.zip)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.zip_ll)?.visibility(View.GONE)
                    }
                    (getView()?.findViewById<View>(R.id.zip_t) as TextInputLayout).hint=label
                }

                addField == "state" -> {
                    aQuery?.id(R.id.state_ll)?.visibility(View.VISIBLE)
                    aQuery?.id(R.id.state)?.text(userValue)
                    aQuery?.id(R.id.state)?.tag(unique)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.s_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.state)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.state_ll)?.visibility(View.GONE)
                    }
                    (getView()?.findViewById<View>(R.id.state_t) as TextInputLayout).hint=label
                }
                // Same spinner setup as vehicles, but it reads the "countries" list and its "id"
                // key, and keeps the spinner in countrySpinnner.
                addField == "country" -> {
                    aQuery?.id(R.id.country_ll)?.visibility(View.VISIBLE)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.c_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.spinner)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.country_ll)?.visibility(View.GONE)
                    }
                    (getView()?.findViewById<View>(R.id.country) as TextView).text = label
                    aQuery?.id(R.id.country)?.tag(unique)
                    try {
                        val resulltArray = Global.pageResponseMap.get("countries")
                        val jArray = JSONArray(resulltArray)
                        if(label!=null)
                        countryListName.add(label)
                        countryListId.add("0")
                        for (i in 0 until jArray.length()) {
                            countryListName.add(jArray.getJSONObject(i).optString("name"))
                            countryListId.add(jArray.getJSONObject(i).optString("id"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val adapterList = ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, countryListName)
                    adapterList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    countrySpinnner = getView()?.findViewById<View>(R.id.cspinner) as Spinner?
                    countrySpinnner?.adapter = adapterList

                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            countrySpinnner?.setSelection(countryListId.indexOf(userValue))
                        }
                    }, 1000)

                }
                addField == "passportNumber" -> {
                    aQuery?.id(R.id.passport_ll)?.visibility(View.VISIBLE)
                    aQuery?.id(R.id.passport)?.text(userValue)
                    aQuery?.id(R.id.passport)?.tag(unique)
                    if (isEditable == "1") {
                        aQuery?.id(R.id.passport_edit)?.visibility(View.VISIBLE)
                        aQuery?.id(R.id.passport)?.enabled(true)
                    }
                    if (isActive == "0") {
                        aQuery?.id(R.id.passport_ll)?.visibility(View.GONE)
                    }
                    (getView()?.findViewById<View>(R.id.passport_t) as TextInputLayout).hint=label
                }
                // Recognised field names that have nothing to show on this screen.
                addField == "documents" -> {

                }
                addField == "cpassword" -> {

                }
            }
        }
        // Reached after every field has been applied. The one-second dismissal is posted after the
        // spinner selections with the same delay, so it runs after them.
        var lyt=getView()?.findViewById<View>(R.id.profile_parent) as LinearLayout
        lyt.visibility= View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                dialog?.dismiss()
            }
        }, 1000)
    }

    /**
     * Copies the content behind uri into filesDir/newDirName/<display name> and returns that path.
     * File.name reduces the display name to its last path part, and the canonical-path check
     * refuses any name that would leave the target folder: a name of ".." resolves to filesDir
     * itself and throws. Copy errors are only logged, and the path is returned either way.
     */
    private fun copyFileToInternalStorage(uri: Uri, newDirName: String): String {
        val returnCursor = activity!!.getContentResolver().query(uri, arrayOf(
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
        val nameIndex = returnCursor?.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = returnCursor?.getColumnIndex(OpenableColumns.SIZE)
        returnCursor?.moveToFirst()
        val name = returnCursor?.getString(nameIndex ?: 0)?.let { File(it).name }
        val size = returnCursor?.let { java.lang.Long.toString(it.getLong(sizeIndex ?: 0)) }
        val output: File
        if (newDirName != "") {
            val dir = File(activity!!.getFilesDir().toString() + "/" + newDirName)
            if (!dir.exists()) {
                dir.mkdir()
            }
            output = File(activity!!.getFilesDir().toString() + "/" + newDirName + "/" + name)
        } else {
            output = File(activity!!.getFilesDir().toString() + "/" + name)
        }
        try {
            val parentDir = output.parentFile
            if (parentDir == null || !output.canonicalPath.startsWith(parentDir.canonicalPath + File.separator)) {
                throw IOException("Invalid file name: " + name)
            }
            val inputStream = activity!!.getContentResolver().openInputStream(uri)
            val outputStream = FileOutputStream(output)
            var read = 0
            val buffers = ByteArray(1024)
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while (inputStream!!.read(buffers).also { read = it } != -1) {
                outputStream.write(buffers, 0, read)
            }

            inputStream.close()
            outputStream.close()

        } catch (e: Exception) {

            Log.e("Exception", e.message!!)
        }

        return output.path
    }
}
