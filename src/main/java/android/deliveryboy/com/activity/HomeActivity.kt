/*
 * Runs the main screen: a navigation drawer whose entries swap fragments in R.id.content_frame, a
 * header with the logged-in name, phone and picture from Global.loginResponseMap, and a
 * HomeMapFragment placed at start or on a notification intent. onCreate shows a progress dialog,
 * fills the header and container, then 1000 ms later calls getStripeDetail. The getConnectLink
 * reply decides whether the drawer gets nine entries, with a connect web page, or eight. Success
 * builds the adapter, drawer toggle and click handler and dismisses the dialog; failure and parse
 * errors rerun success with "{}". Shared state lives in Global, the companion flags and
 * HomeMapFragment.orderOnProcess.
 */
package android.deliveryboy.com.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.deliveryboy.com.R
import android.deliveryboy.com.SplashActivity
import android.deliveryboy.com.fcm.NotificationHelper
import android.deliveryboy.com.fragments.ContactAdmin
import android.deliveryboy.com.fragments.CurrentDeliveries
import android.deliveryboy.com.fragments.DeliveryHistory
import android.deliveryboy.com.fragments.HomeMapFragment
import android.deliveryboy.com.fragments.HomeMapFragment.Companion.orderOnProcess
import android.deliveryboy.com.fragments.ProfileNew
import android.deliveryboy.com.fragments.newdeliveryhistory.DeliveryHistory2
import android.deliveryboy.com.fragments.webview.NewWebViewFragment
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.CircleImageViewBorder
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.TextUtilsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus
import org.json.JSONObject
import java.nio.charset.Charset

class HomeActivity : AppCompatActivity() {
    /**
     * Keys for the image and count columns of each drawer row map; the same strings are passed as
     * SimpleAdapter's from array, while the label column uses the literal "text".
     */
    val image = "image"
    val count = "count"
    /**
     * Drawer labels, read with optString from Global.pageLanguageSetting, so a missing translation
     * key gives an empty label rather than an exception. Success rebuilds it with nine or eight
     * entries, and row i of mList takes items[i].
     */
    internal var items: Array<String>? = null
    /**
     * One map per drawer row, in menu order; a new list replaces the old one on every run of
     * success, and mAdapter is built over it.
     */
    internal var mList: MutableList<HashMap<String, String>>? = null
    internal var mAdapter: SimpleAdapter? = null
    internal var toolbar: Toolbar? = null
    /**
     * Set by onBackPressed and cleared by a runnable posted 3000 ms later; while it is set, the
     * next back press takes the default back path.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    /**
     * Spinner over the header picture, made visible in onCreate. It is hidden when there is no
     * picture URL, when onCreate's load returns a non-null bitmap, or when a drawer-open reload
     * throws.
     */
    var imgPb: ProgressBar? = null
    /**
     * Points at this activity once onCreate runs; the logout confirmation builds its AlertDialog
     * with context!!, and the logout callbacks use it for the default preferences and the fallback
     * error dialog.
     */
    var context: Context? = null


    /**
     * Progress dialog from DProgressDialog, shown in onCreate and dismissed at the end of success
     * once a drawer menu has been built.
     */
    var dialog: Dialog? = null
    /**
     * Callback for the getConnectLink request, assigned only in getStripeDetail; its failure path
     * and its outer catch both call its own success with "{}".
     */
    private var getStripeCallBack: ApiCallback<String>? = null

    /**
     * Builds the reply callback, then sends a getConnectLink request through
     * Global.makeHTTPRequest. The reply's html_form value, stored in Global.stripeUrl, picks the
     * drawer layout: non-empty gives nine entries with the connect page at position 4, empty gives
     * eight. Each success run creates a new adapter, drawer toggle and item click listener, so the
     * drawer menu works only after a reply or failure has been handled. onCreate starts this 1000
     * ms after launch.
     */
    @SuppressLint("NewApi")
    fun getStripeDetail() {
        getStripeCallBack = object : ApiCallback<String> {
            override fun success(response: String) {
                try {
                    // A reply that is not a JSON object throws JSONException here; the outer catch
                    // shows Global.serverError with the message and calls success("{}"), which
                    // parses and builds the eight-entry menu, so that retry cannot land back in
                    // this catch.
                    val jsonObject = JSONObject(response)
                    // optString yields an empty string for a missing key, so a reply of "{}"
                    // leaves Global.stripeUrl empty; the value stays in Global and is the url
                    // later handed to the connect web page.
                    Global.stripeUrl = jsonObject.optString("html_form")
                    try {
                        // Any non-empty html_form, even one character, selects this nine-entry
                        // branch; the page opened at position 4 receives that value unchanged as
                        // its url.
                        if (Global.stripeUrl.length > 0) {
                            // prgmImages, counts and items are parallel arrays: index i of each
                            // forms drawer row i, and the loop below reads indices 0 through 8, so
                            // all three need nine entries. A shorter array throws inside the inner
                            // try, whose catch then skips the dialog dismissal further down.
                            val prgmImages = intArrayOf(R.drawable.image, R.drawable.image3, R.drawable.image4, R.drawable.image6, R.drawable.stripe, R.drawable.profile, R.drawable.privacy, R.drawable.tnc, R.drawable.image8)
                            // Every count is an empty string, so each row's count view gets blank
                            // text.
                            val counts = arrayOf("", "", "", "", "", "", "", "", "")
                            items = arrayOf(
                                Global.pageLanguageSetting.optString("Dd_Home_Title"),
                                Global.pageLanguageSetting.optString("currenct_delivery_foodcourt"),
                                Global.pageLanguageSetting.optString("delivery_history_foodcourt"),
                                Global.pageLanguageSetting.optString("contact_admin_foodcourt"),
                                Global.pageLanguageSetting.optString("DD_STRIPE_CONNECT"),
                                Global.pageLanguageSetting.optString("dir_profile"),
                                Global.pageLanguageSetting.optString("privacy_policy_mcom"),
                                Global.pageLanguageSetting.optString("Terms_and_Conditions"),
                                Global.pageLanguageSetting.optString("forum_logout")
                            )
                            mList = ArrayList()
                            for (i in 0..8) {
                                val hm = HashMap<String, String>()
                                hm.put("text", items!![i])
                                hm.put(count, counts[i])
                                // Map values must be strings, so the drawable id is stored as its
                                // decimal text; SimpleAdapter binds that text to R.id.image in the
                                // row layout.
                                hm.put(image, prgmImages[i].toString())
                                if (mList != null)
                                    mList!!.add(hm)
                            }
                            // from and to pair up by index: image to R.id.image, "text" to
                            // R.id.text, count to R.id.count, all inside rows inflated from
                            // R.layout.drawers_layout.
                            val from = arrayOf(image, "text", count)
                            val to = intArrayOf(R.id.image, R.id.text, R.id.count)
                            mAdapter = SimpleAdapter(this@HomeActivity, mList, R.layout.drawers_layout, from, to)
                            // The toggle links mDrawerLayout to the toolbar's navigation icon;
                            // built with a Toolbar it installs its own navigation click handler,
                            // replacing the finish listener set in onCreate. The two string
                            // resources are its open and close descriptions, and both overrides
                            // refresh the options menu.
                            mDrawerToggle = object : ActionBarDrawerToggle(this@HomeActivity, mDrawerLayout, toolbar,
                                R.string.drawer_open, R.string.drawer_close) {
                                override fun onDrawerClosed(drawerView: View) {
                                    supportInvalidateOptionsMenu()
                                }

                                // Each opening refreshes the header: hides the keyboard, reloads
                                // the profile picture and rewrites the name and phone from
                                // Global.loginResponseMap, so values changed in that map after
                                // onCreate show up here. Any exception hides imgPb.
                                override fun onDrawerOpened(drawerView: View) {
                                    supportInvalidateOptionsMenu()
                                    Global.hideKeyBoard(findViewById(android.R.id.content), this@HomeActivity)
                                    try {
                                        if (Global.loginResponseMap.get("profilePic")?.isNotEmpty() == true) {
                                            aQuery?.ajax(Global.loginResponseMap.get("profilePic")?.replace("http:", "https:"), Bitmap::class.java, 0, object : AjaxCallback<Bitmap>() {
                                                override fun callback(url: String?, bitmap: Bitmap?, status: AjaxStatus?) {
                                                    super.callback(url, bitmap, status)
                                                    try {
                                                        // The image is forced to 300 by 300 whatever its
                                                        // aspect ratio, without filtering. A null bitmap
                                                        // makes bitmap!! throw and the catch hides imgPb; a
                                                        // successful load leaves imgPb as it was.
                                                        val scaled = Bitmap.createScaledBitmap(bitmap!!, 300, 300, false)
                                                        profilePic?.setImageBitmap(scaled)
                                                    } catch (e: Exception) {
                                                        imgPb?.visibility = View.GONE
                                                    }

                                                }
                                            })
                                        } else {
                                            imgPb?.visibility = View.GONE
                                        }
                                        if (Global.loginResponseMap.containsKey("firstName")) {
                                            // The full name is shown only when "first last" is
                                            // under 15 characters: "Ann Lee" is 7 and shows in
                                            // full, "Alexandra Montgomery" is 20 and shows only
                                            // "Alexandra".
                                            if ((Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName")).length < 15)
                                                tv?.text = Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName")
                                            else
                                                tv?.text = Global.loginResponseMap.get("firstName")
                                        }
                                        // The phone is wrapped as "( 12345 )". A key with an empty
                                        // value still gets that text before the check below hides
                                        // the view; with no phone key the text is left untouched.
                                        if (Global.loginResponseMap.containsKey("phone")) {
                                            mobile?.text = "( " + Global.loginResponseMap.get("phone") + " )"
                                        }
                                        if (Global.loginResponseMap.get("phone")?.isEmpty() == true)
                                            mobile?.visibility = View.GONE
                                    } catch (e: Exception) {
                                        imgPb?.visibility = View.GONE
                                    }

                                }
                            }

                            mDrawerLayout?.addDrawerListener(mDrawerToggle!!)
                            mDrawerToggle?.isDrawerIndicatorEnabled = true
                            // syncState sets the indicator icon to match whether the drawer is
                            // open right now.
                            mDrawerToggle?.syncState()
                            mDrawerList?.adapter = mAdapter
                            // Positions follow the nine-entry items array: 0 map, 1 current
                            // deliveries, 2 history, 3 contact, 4 connect page, 5 profile, 6
                            // privacy, 7 terms, 8 logout. After any position is handled, the
                            // drawer is closed on the locale's side.
                            mDrawerList?.onItemClickListener = object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    // homeFragmentOpened is set true on every click; positions 1
                                    // through 7 set it back to false, position 0 sets it true
                                    // again, and logout leaves it true.
                                    homeFragmentOpened = true
                                    when (position) {
                                        0 -> {
                                            // Position 0 clears Global.orderStatus and replaces
                                            // the container with a new HomeMapFragment tagged
                                            // "HomeMapFragment", without a back stack entry.
                                            Global.orderStatus = ""
                                            var fragment = HomeMapFragment()
                                            var fragMapTransaction: FragmentTransaction? = null
                                            fragMapTransaction = supportFragmentManager.beginTransaction()
                                            fragMapTransaction!!.replace(R.id.content_frame, fragment, "HomeMapFragment")
                                            fragMapTransaction.commit()

                                            homeFragmentOpened = true
                                        }
                                        1 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            // Find-or-add: an existing fragment with this tag is
                                            // put back with replace, which removes whatever else
                                            // is in content_frame; when none exists a new one is
                                            // added with add, which layers it over the current
                                            // fragment without removing it. The back stack entry
                                            // lets a pop reverse either step.
                                            categories = supportFragmentManager
                                                .findFragmentByTag("CurrentDeliveries")
                                            if (categories == null) {
                                                fragmentTransaction.add(R.id.content_frame,
                                                    CurrentDeliveries(), "CurrentDeliveries")
                                            } else {
                                                fragmentTransaction.replace(R.id.content_frame, categories,
                                                    "CurrentDeliveries")
                                            }
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()

                                            homeFragmentOpened = false
                                        }
                                        2 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            supportFragmentManager
                                                .findFragmentByTag("DeliveryHistory")
                                            // A new DeliveryHistory2 is added on top of the
                                            // container on each selection, tagged
                                            // "DeliveryHistory", after isBackFromOrderDetail is
                                            // reset to false.
                                            fragmentTransaction.add(R.id.content_frame, DeliveryHistory2(), "DeliveryHistory")
                                            isBackFromOrderDetail = false
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()

                                            homeFragmentOpened = false
                                        }
                                        3 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            categories = supportFragmentManager
                                                .findFragmentByTag("ContactAdmin")
                                            if (categories == null) {
                                                fragmentTransaction.add(R.id.content_frame,
                                                    ContactAdmin(), "ContactAdmin")
                                            } else {
                                                fragmentTransaction.replace(R.id.content_frame, categories,
                                                    "ContactAdmin")
                                            }
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()

                                            homeFragmentOpened = false
                                        }
                                        // Connect page: a new NewWebViewFragment.WebViewFragment
                                        // replaces the container, with Global.stripeUrl as "url"
                                        // and the DD_STRIPE_CONNECT label as "title".
                                        4 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            // The arguments are written to any earlier fragment
                                            // tagged "Stripe", but only the newly created webViewFragment
                                            // is shown.
                                            categories = supportFragmentManager
                                                .findFragmentByTag("Stripe")
                                            val bundle = Bundle()
                                            bundle.putString("url", Global.stripeUrl)
                                            bundle.putString("title", Global.pageLanguageSetting.optString("DD_STRIPE_CONNECT"))
                                            categories?.setArguments(bundle)
                                            val webViewFragment = NewWebViewFragment.WebViewFragment()
                                            webViewFragment.arguments = bundle
                                            fragmentTransaction!!.replace(R.id.content_frame, webViewFragment,
                                                "Stripe")
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()

                                            homeFragmentOpened = false
                                        }

                                        5 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            categories = supportFragmentManager
                                                .findFragmentByTag("ProfileNew")
                                            if (categories == null) {
                                                fragmentTransaction.add(R.id.content_frame,
                                                    ProfileNew(), "ProfileNew")
                                            } else {
                                                fragmentTransaction.replace(R.id.content_frame, categories,
                                                    "ProfileNew")
                                            }
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()

                                            homeFragmentOpened = false
                                        }
                                        // Privacy page: the same web fragment path as position 4
                                        // but with Global.privacyContent as url. Positions 4, 6
                                        // and 7 share the "Stripe" tag, so the lookup can return a
                                        // page opened from any of the three.
                                        6 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            categories = supportFragmentManager
                                                .findFragmentByTag("Stripe")
                                            val bundle = Bundle()
                                            bundle.putString("url", Global.privacyContent)
                                            bundle.putString("title", Global.pageLanguageSetting.optString("privacy_policy_mcom"))
                                            categories?.setArguments(bundle)
                                            val webViewFragment = NewWebViewFragment.WebViewFragment()
                                            webViewFragment.arguments = bundle
                                            fragmentTransaction!!.replace(R.id.content_frame, webViewFragment,
                                                "Stripe")
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()
                                            homeFragmentOpened = false

                                        }
                                        // Terms page: Global.tncContent as url and the
                                        // Terms_and_Conditions label as title, again under the
                                        // shared "Stripe" tag.
                                        7 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            categories = supportFragmentManager
                                                .findFragmentByTag("Stripe")
                                            val bundle = Bundle()
                                            bundle.putString("url", Global.tncContent)
                                            bundle.putString("title", Global.pageLanguageSetting.optString("Terms_and_Conditions"))
                                            categories?.setArguments(bundle)
                                            val webViewFragment = NewWebViewFragment.WebViewFragment()
                                            webViewFragment.arguments = bundle
                                            fragmentTransaction!!.replace(R.id.content_frame, webViewFragment,
                                                "Stripe")
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()

                                            homeFragmentOpened = false

                                        }
                                        // Logout asks for confirmation first; nothing is sent
                                        // until Yes is pressed. Any exception while building or
                                        // showing the dialog, including a null context, is
                                        // swallowed and no dialog appears.
                                        8 -> {
                                            try {
                                                val builder = AlertDialog.Builder(context!!)
                                                // setCancelable(false) means Back or a tap outside
                                                // does not close the dialog; only Yes, or the Cancel
                                                // button with CancelDialogListener, ends it.
                                                builder
                                                    .setMessage(Global.pageLanguageSetting.optString("sure_logout_foodcourt"))
                                                    .setCancelable(false)
                                                    .setPositiveButton(Global.pageLanguageSetting.optString("Yes"),
                                                        object : DialogInterface.OnClickListener {
                                                            override fun onClick(dialog: DialogInterface?, id: Int) {
                                                                Global.hideKeyBoard(findViewById(android.R.id.content), this@HomeActivity)
                                                                // Handlers for the logout request: failure keeps the
                                                                // session and only shows an error, success clears
                                                                // all local state and moves to Login.
                                                                var callBack = object : ApiCallback<String> {
                                                                    override fun failure(response: String) {
                                                                        try {
                                                                            // A failure text containing "ConnectException" gets
                                                                            // the no-internet dialog; any other text gets
                                                                            // Global.serverError, a newline and the text. If
                                                                            // showing either with baseContext throws, the plain
                                                                            // text is shown using context instead.
                                                                            if (response.contains("ConnectException"))
                                                                                Global.showAlertDialogNoInternet(baseContext)
                                                                            else
                                                                                Global.customDialog(baseContext, Global.serverError + "\n" + response)
                                                                        } catch (e: Exception) {
                                                                            Global.customDialog(context, response)
                                                                        }

                                                                    }

                                                                    override fun success(response: String) {
                                                                        try {
                                                                            // Both the "MY_PREFS_NAME" file and the default
                                                                            // shared preferences are cleared, then
                                                                            // Global.clearAll runs, so these stores are empty
                                                                            // when Login opens; apply writes the cleared files
                                                                            // asynchronously.
                                                                            val pref = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                                                                            pref.edit().clear().apply()
                                                                            val edit = PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                                                                            edit.apply()
                                                                            Global.clearAll()
                                                                            // finish marks this activity to close and
                                                                            // startActivity opens Login; if any earlier step in
                                                                            // this try throws, the stack trace is printed and
                                                                            // the user stays on this screen.
                                                                            finish()
                                                                            startActivity(Intent(this@HomeActivity, Login::class.java))
                                                                        } catch (e: Exception) {
                                                                            e.printStackTrace()
                                                                        }

                                                                    }

                                                                }
                                                                // Logout parameters: method "deliveryBoyLogout" with
                                                                // appId, pageId, deliveryBoyId, the current lat and
                                                                // long, and lang, all read from Global at the moment
                                                                // Yes is pressed.
                                                                val paramsSignInMap = HashMap<String, String>()
                                                                paramsSignInMap.put("method", "deliveryBoyLogout")
                                                                paramsSignInMap.put("appId", Global.appId)
                                                                paramsSignInMap.put("pageId", Global.pageIdentifire)
                                                                paramsSignInMap.put("deliveryBoyId", Global.deliveryBoyId)
                                                                paramsSignInMap.put("lat", Global.userLatitude)
                                                                paramsSignInMap.put("long", Global.userLongitude)
                                                                paramsSignInMap.put("lang", Global.lang)
                                                                var paramsSignIn = HashMap<String, String>()
                                                                try {
                                                                    for (key in paramsSignInMap.keys) {
                                                                        val value = paramsSignInMap[key]
                                                                        if (value == null) {
                                                                            paramsSignIn[key] = ""
                                                                        } else
                                                                            paramsSignIn[key] = String(value!!.toByteArray(), Charset.forName("ISO-8859-1"))
                                                                    }
                                                                } catch (e: Exception) {
                                                                    e.printStackTrace()
                                                                }
                                                                // The request carries paramsSignInMap, and its reply
                                                                // goes to callBack defined above.
                                                                Global.makeHTTPRequest(Global.DURL, paramsSignInMap, this@HomeActivity, callBack)
                                                            }
                                                        })
                                                    .setNegativeButton(Global.pageLanguageSetting.optString("Cancel_hyp"),
                                                        CancelDialogListener)
                                                // create and show also sit inside the try, so a
                                                // failure here ends silently as well.
                                                val alert = builder.create()
                                                alert.show()
                                            } catch (e: Exception) {
                                            }

                                        }
                                    }


                                    // The drawer closes from the side matching the default
                                    // locale's direction: an RTL locale such as Arabic closes
                                    // Gravity.END, others Gravity.START. This runs after every
                                    // click, so the drawer also closes behind the logout dialog.
                                    if (TextUtilsCompat.getLayoutDirectionFromLocale(Global.localGetDefault()) == View.LAYOUT_DIRECTION_RTL) {
                                        mDrawerLayout?.closeDrawer(Gravity.END)
                                    } else {
                                        mDrawerLayout?.closeDrawer(Gravity.START)
                                    }
                                }
                            }
                        } else {
                            // Eight-entry menu when no connect link came back: the connect item
                            // and its R.drawable.stripe icon are dropped, so positions from 4 on
                            // shift down by one against the nine-entry branch: 4 profile, 5
                            // privacy, 6 terms, 7 logout.
                            items = arrayOf(
                                Global.pageLanguageSetting.optString("Dd_Home_Title"),
                                Global.pageLanguageSetting.optString("currenct_delivery_foodcourt"),
                                Global.pageLanguageSetting.optString("delivery_history_foodcourt"),
                                Global.pageLanguageSetting.optString("contact_admin_foodcourt"),
                                Global.pageLanguageSetting.optString("dir_profile"),
                                Global.pageLanguageSetting.optString("privacy_policy_mcom"),
                                Global.pageLanguageSetting.optString("Terms_and_Conditions"),
                                Global.pageLanguageSetting.optString("forum_logout")
                            )
                            mList = ArrayList<HashMap<String, String>>()
                            val counts = arrayOf("", "", "", "", "", "", "", "")
                            val prgmImages = intArrayOf(R.drawable.image, R.drawable.image3, R.drawable.image4, R.drawable.image6, R.drawable.profile, R.drawable.privacy, R.drawable.tnc, R.drawable.image8)
                            // Reads indices 0 through 7, so items, counts and prgmImages must each
                            // hold eight entries.
                            for (i in 0..7) {
                                val hm = HashMap<String, String>()
                                hm.put("text", items!![i])
                                hm.put(count, counts[i])
                                hm.put(image, prgmImages[i].toString())
                                mList?.add(hm)
                            }
                            val from = arrayOf(image, "text", count)
                            val to = intArrayOf(R.id.image, R.id.text, R.id.count)
                            mAdapter = SimpleAdapter(this@HomeActivity, mList, R.layout.drawers_layout, from, to)
                            mDrawerToggle = object : ActionBarDrawerToggle(this@HomeActivity, mDrawerLayout, toolbar,
                                R.string.drawer_open, R.string.drawer_close) {
                                override fun onDrawerClosed(drawerView: View) {
                                    supportInvalidateOptionsMenu()
                                }

                                // Same header refresh on open as in the nine-entry branch: picture
                                // reload, name length rule and phone visibility.
                                override fun onDrawerOpened(drawerView: View) {
                                    supportInvalidateOptionsMenu()
                                    Global.hideKeyBoard(findViewById(android.R.id.content), this@HomeActivity)
                                    try {
                                        if (Global.loginResponseMap.get("profilePic")?.isNotEmpty() == true) {
                                            aQuery?.ajax(Global.loginResponseMap.get("profilePic")?.replace("http:", "https:"), Bitmap::class.java, 0, object : AjaxCallback<Bitmap>() {
                                                override fun callback(url: String?, bitmap: Bitmap?, status: AjaxStatus?) {
                                                    super.callback(url, bitmap, status)
                                                    try {
                                                        val scaled = Bitmap.createScaledBitmap(bitmap!!, 300, 300, false)
                                                        profilePic?.setImageBitmap(scaled)
                                                    } catch (e: Exception) {
                                                        imgPb?.visibility = View.GONE
                                                    }

                                                }
                                            })
                                        } else {
                                            imgPb?.visibility = View.GONE
                                        }
                                        if (Global.loginResponseMap.containsKey("firstName")) {
                                            if ((Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName")).length < 15)
                                                tv?.text = Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName")
                                            else
                                                tv?.text = Global.loginResponseMap.get("firstName")
                                        }
                                        if (Global.loginResponseMap.containsKey("phone")) {
                                            mobile?.text = "( " + Global.loginResponseMap.get("phone") + " )"
                                        }
                                        if (Global.loginResponseMap.get("phone")?.isEmpty() == true)
                                            mobile?.visibility = View.GONE
                                    } catch (e: Exception) {
                                        imgPb?.visibility = View.GONE
                                    }

                                }
                            }

                            // Toggle, indicator and list wiring match the nine-entry branch; only
                            // the adapter's rows and the click meanings differ.
                            mDrawerLayout?.addDrawerListener(mDrawerToggle!!)
                            mDrawerToggle?.isDrawerIndicatorEnabled = true
                            mDrawerToggle?.syncState()
                            mDrawerList?.adapter = mAdapter
                            mDrawerList?.onItemClickListener = object : AdapterView.OnItemClickListener {
                                // Click handler for the eight-entry menu; position meanings follow
                                // the items array just built, and homeFragmentOpened follows the
                                // same rule as in the nine-entry handler, with logout at 7.
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    homeFragmentOpened = true
                                    when (position) {


                                        0 -> {
                                            Global.orderStatus = ""
                                            var fragment = HomeMapFragment()
                                            var fragMapTransaction: FragmentTransaction? = null
                                            fragMapTransaction = supportFragmentManager.beginTransaction()
                                            fragMapTransaction!!.replace(R.id.content_frame, fragment, "HomeMapFragment")
                                            fragMapTransaction.commit()

                                            homeFragmentOpened = true
                                        }
                                        1 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            // Unlike the nine-entry menu, position 1 here always
                                            // replaces the container with a new CurrentDeliveries
                                            // instead of reusing a tagged one.
                                            fragmentTransaction.replace(R.id.content_frame, CurrentDeliveries(), "CurrentDeliveries")
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()

                                            homeFragmentOpened = false
                                        }

                                        2 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            // Position 2 here uses find-or-add with
                                            // DeliveryHistory rather than DeliveryHistory2, and
                                            // leaves isBackFromOrderDetail unchanged.
                                            val categories = supportFragmentManager
                                                .findFragmentByTag("DeliveryHistory")
                                            if (categories == null) {
                                                fragmentTransaction.add(R.id.content_frame,
                                                    DeliveryHistory(), "DeliveryHistory")
                                            } else {
                                                fragmentTransaction.replace(R.id.content_frame, categories,
                                                    "DeliveryHistory")
                                            }
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction!!.commit()

                                            homeFragmentOpened = false

                                        }
                                        3 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            categories = supportFragmentManager
                                                .findFragmentByTag("ContactAdmin")
                                            if (categories == null) {
                                                fragmentTransaction.add(R.id.content_frame,
                                                    ContactAdmin(), "ContactAdmin")
                                            } else {
                                                fragmentTransaction.replace(R.id.content_frame, categories,
                                                    "ContactAdmin")
                                            }
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()

                                            homeFragmentOpened = false
                                        }
                                        4 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            categories = supportFragmentManager
                                                .findFragmentByTag("ProfileNew")
                                            if (categories == null) {
                                                fragmentTransaction.add(R.id.content_frame,
                                                    ProfileNew(), "ProfileNew")
                                            } else {
                                                fragmentTransaction.replace(R.id.content_frame, categories,
                                                    "ProfileNew")
                                            }
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()

                                            homeFragmentOpened = false
                                        }
                                        5 -> {
                                            // Privacy sits at position 5 in this menu; same web
                                            // fragment path and "Stripe" tag as in the nine-entry
                                            // branch.
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            categories = supportFragmentManager
                                                .findFragmentByTag("Stripe")
                                            val bundle = Bundle()
                                            bundle.putString("url", Global.privacyContent)
                                            bundle.putString("title", Global.pageLanguageSetting.optString("privacy_policy_mcom"))
                                            categories?.setArguments(bundle)
                                            val webViewFragment = NewWebViewFragment.WebViewFragment()
                                            webViewFragment.arguments = bundle
                                            fragmentTransaction!!.replace(R.id.content_frame, webViewFragment,
                                                "Stripe")
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()
                                            homeFragmentOpened = false
                                        }

                                        6 -> {
                                            var fragmentTransaction: FragmentTransaction? = null
                                            var categories: Fragment? = null
                                            fragmentTransaction = supportFragmentManager.beginTransaction()
                                            categories = supportFragmentManager
                                                .findFragmentByTag("Stripe")
                                            val bundle = Bundle()
                                            bundle.putString("url", Global.tncContent)
                                            bundle.putString("title", Global.pageLanguageSetting.optString("Terms_and_Conditions"))
                                            categories?.setArguments(bundle)
                                            val webViewFragment = NewWebViewFragment.WebViewFragment()
                                            webViewFragment.arguments = bundle
                                            fragmentTransaction!!.replace(R.id.content_frame, webViewFragment,
                                                "Stripe")
                                            fragmentTransaction.addToBackStack(null)
                                            fragmentTransaction.commit()
                                            homeFragmentOpened = false

                                        }
                                        // Logout at position 7: same confirmation, parameters and
                                        // handlers as position 8 of the nine-entry menu, with
                                        // CancelDialogListenerTwo on the Cancel button.
                                        7 -> {
                                            try {
                                                val builder = AlertDialog.Builder(context!!)
                                                builder
                                                    .setMessage(Global.pageLanguageSetting.optString("sure_logout_foodcourt"))
                                                    .setCancelable(false)
                                                    .setPositiveButton(Global.pageLanguageSetting.optString("Yes"),
                                                        object : DialogInterface.OnClickListener {
                                                            override fun onClick(dialog: DialogInterface?, id: Int) {
                                                                Global.hideKeyBoard(findViewById(android.R.id.content), this@HomeActivity)
                                                                var callBack = object : ApiCallback<String> {
                                                                    override fun failure(response: String) {
                                                                        try {
                                                                            if (response.contains("ConnectException"))
                                                                                Global.showAlertDialogNoInternet(baseContext)
                                                                            else
                                                                                Global.customDialog(baseContext, Global.serverError + "\n" + response)
                                                                        } catch (e: Exception) {
                                                                            Global.customDialog(context, response)
                                                                        }

                                                                    }

                                                                    override fun success(response: String) {
                                                                        try {
                                                                            val pref = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                                                                            pref.edit().clear().apply()
                                                                            val edit = PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                                                                            edit.apply()
                                                                            Global.clearAll()
                                                                            finish()
                                                                            startActivity(Intent(this@HomeActivity, Login::class.java))
                                                                        } catch (e: Exception) {
                                                                            e.printStackTrace()
                                                                        }

                                                                    }
                                                                }
                                                                val paramsSignInMap = HashMap<String, String>()
                                                                paramsSignInMap.put("method", "deliveryBoyLogout")
                                                                paramsSignInMap.put("appId", Global.appId)
                                                                paramsSignInMap.put("pageId", Global.pageIdentifire)
                                                                paramsSignInMap.put("deliveryBoyId", Global.deliveryBoyId)
                                                                paramsSignInMap.put("lat", Global.userLatitude)
                                                                paramsSignInMap.put("long", Global.userLongitude)
                                                                paramsSignInMap.put("lang", Global.lang)
                                                                var paramsSignIn = HashMap<String, String>()
                                                                try {
                                                                    for (key in paramsSignInMap.keys) {
                                                                        val value = paramsSignInMap[key]
                                                                        if (value == null) {
                                                                            paramsSignIn[key] = ""
                                                                        } else
                                                                            paramsSignIn[key] = String(value!!.toByteArray(), Charset.forName("ISO-8859-1"))
                                                                    }
                                                                } catch (e: Exception) {
                                                                    e.printStackTrace()
                                                                }
                                                                Global.makeHTTPRequest(Global.DURL, paramsSignInMap, this@HomeActivity, callBack)
                                                            }
                                                        })
                                                    .setNegativeButton(Global.pageLanguageSetting.optString("Cancel_hyp"),
                                                        CancelDialogListenerTwo)
                                                val alert = builder.create()
                                                alert.show()
                                            } catch (e: Exception) {
                                            }

                                        }
                                    }


                                    if (TextUtilsCompat.getLayoutDirectionFromLocale(Global.localGetDefault()) == View.LAYOUT_DIRECTION_RTL) {
                                        mDrawerLayout?.closeDrawer(Gravity.END)
                                    } else {
                                        mDrawerLayout?.closeDrawer(Gravity.START)
                                    }
                                }
                            }
                        }

                        // The loader shown in onCreate is dismissed here. If the reply does not
                        // parse or the request fails, the menu is built as for a reply with no
                        // connect link, which dismisses it too.
                        dialog?.dismiss()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    // Reached when parsing the reply fails; after the error dialog, success runs
                    // again with "{}".
                    e.printStackTrace()
                    Global.customDialog(this@HomeActivity, Global.serverError + " " + e.message)
                    success("{}")
                }

            }

            // Failure of the connect-link request: the menu is built without the connect entry.
            override fun failure(response: String) {
                // A "ConnectException" text shows the no-internet dialog and anything else shows
                // the server error and text; if showing fails the raw text is shown. Either way
                // success("{}") follows, so the loader is still dismissed.
                try {
                    if (response.contains("ConnectException"))
                        Global.showAlertDialogNoInternet(this@HomeActivity)
                    else
                        Global.customDialog(this@HomeActivity, Global.serverError + "\n" + response)
                } catch (e: Exception) {
                    Global.customDialog(this@HomeActivity, response)
                }
                success("{}")

            }

        }
        // Request parameters: deliveryId carries Global.deliveryBoyId, and pagename is fixed to
        // "demanddelivery".
        val paramsSignInMap = HashMap<String, String>()
        paramsSignInMap.put("method", "getConnectLink")
        paramsSignInMap.put("appId", Global.appId)
        paramsSignInMap.put("deliveryId", Global.deliveryBoyId)
        paramsSignInMap.put("pageId", Global.pageIdentifire)
        paramsSignInMap.put("pagename", "demanddelivery")
        Global.makeHTTPRequest(Global.DURL, paramsSignInMap, this@HomeActivity, getStripeCallBack)
    }


    /**
     * Order matters: layout and toolbar are set up, the loader is shown, an empty login map
     * redirects to SplashActivity, the header and picture are filled, HomeMapFragment goes into
     * content_frame, and only then, 1000 ms later, getStripeDetail starts; the drawer menu exists
     * only after its reply is handled.
     */
    @SuppressLint("Range")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home)
        initNotificationChannel()
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The status bar takes Global.ToolbarBGColor passed through Global.darker with 0.7f;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets statusBarColor take effect.
        window.statusBarColor = Global.darker(Global.ToolbarBGColor, 0.7f)
        context = this@HomeActivity
        toolbar = findViewById(R.id.toolbar)
        // A missing toolbar_tv makes the cast throw; the catch keeps onCreate running without the
        // title, colours set after it or the navigation listener.
        try {
            (toolbar?.findViewById(R.id.toolbar_tv) as TextView).text = Global.pageLanguageSetting.optString("Dd_Home_Title")
            (toolbar?.findViewById(R.id.toolbar_tv) as TextView).setTextColor(Global.ToolbartextColor)
            (toolbar)?.setBackgroundColor(Global.ToolbarBGColor)
            // Until a drawer toggle built in success replaces this handler, tapping the navigation
            // icon finishes the activity.
            toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The progress dialog stays up until the drawer menu is built after the connect-link reply.
        dialog = DProgressDialog.progressDialog(this@HomeActivity, Global.loaderMsg)
        dialog?.show()

        // With no login data the user is sent to SplashActivity. finish only requests the close,
        // so the rest of onCreate still runs against an empty loginResponseMap.
        if (Global.loginResponseMap.size == 0) {
            startActivity(Intent(context, SplashActivity::class.java))
            finish()
        }


        // These views are looked up once here; the drawer code built later in success reads the
        // same fields.
        mDrawerList = findViewById(R.id.drawer_list)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        tv = findViewById(R.id.title)
        mobile = findViewById(R.id.mobile)

        // Same name and phone rules as on drawer open, applied once at start: under 15 characters
        // shows "first last", otherwise only the first name.
        if (Global.loginResponseMap.containsKey("firstName")) {
            if ((Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName")).length < 15)
                tv?.text = Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName")
            else
                tv?.text = Global.loginResponseMap.get("firstName")
        }
        if (Global.loginResponseMap.containsKey("phone")) {
            mobile?.text = "( " + Global.loginResponseMap.get("phone") + " )"
        }
        if (Global.loginResponseMap.get("phone")?.isEmpty() == true)
            mobile?.visibility = View.GONE
        // aQuery is created before any picture load, and the drawer-open handlers reuse it.
        aQuery = AQuery(this@HomeActivity)
        profilePic = findViewById(R.id.profile_pic)
        imgPb = findViewById(R.id.img_pb)
        // The spinner is shown before the picture request starts.
        imgPb?.visibility = View.VISIBLE
        try {
            if (Global.loginResponseMap.get("profilePic")?.isNotEmpty() == true) {
                aQuery?.ajax(Global.loginResponseMap.get("profilePic")?.replace("http:", "https:"), Bitmap::class.java, 0, object : AjaxCallback<Bitmap>() {
                    override fun callback(url: String?, bitmap: Bitmap?, status: AjaxStatus?) {
                        super.callback(url, bitmap, status)
                        // Only a non-null bitmap is shown and hides imgPb; a failed load leaves
                        // the spinner visible.
                        if (bitmap != null) {
                            val scaled = Bitmap.createScaledBitmap(bitmap, 300, 300, false)
                            profilePic?.setImageBitmap(scaled)
                            imgPb?.visibility = View.GONE
                        }
                    }
                })
            } else {
                imgPb?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Tapping the header picture closes the drawers and shows ProfileNew with the same
        // find-or-add rule as the profile menu entry, adding a back stack entry.
        profilePic?.setOnClickListener {
            mDrawerLayout?.closeDrawers()
            val fragmentManager = supportFragmentManager
            var fragmentTransaction = fragmentManager.beginTransaction()
            var categories: Fragment? = null
            categories = supportFragmentManager
                .findFragmentByTag("ProfileNew")
            if (categories == null) {
                fragmentTransaction.add(R.id.content_frame,
                    ProfileNew(), "ProfileNew")
            } else {
                fragmentTransaction.replace(R.id.content_frame, categories,
                    "ProfileNew")
            }
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction!!.commit()
        }

        // First screen: a fromNotification extra of "1" shows the map and then an order state; any
        // other extras, or none, show the map with a back stack entry.
        if (intent.extras != null) {
            val extras = intent.extras
            if (extras?.getString("fromNotification") == "1") {
                val fragment = HomeMapFragment()

                val fragmentTransaction = supportFragmentManager
                    .beginTransaction()
                fragmentTransaction.replace(R.id.content_frame, fragment, "HomeMapFragment")
                fragmentTransaction.commit()
                // commit runs the transaction later, so the order-state call is posted 200 ms on,
                // after the transaction has had a chance to run. Global.orderStatus "1" or "2"
                // calls firstNotificationData, "3" iamonthewayLay, "4" iamonthewaytodropLay; "5"
                // and any other value do nothing.
                Handler().postDelayed({
                    if (Global.orderStatus == "1" || Global.orderStatus == "2") {
                        fragment.firstNotificationData()
                    } else if (Global.orderStatus == "3") {
                        fragment.iamonthewayLay()
                    } else if (Global.orderStatus == "4") {
                        fragment.iamonthewaytodropLay()
                    } else if (Global.orderStatus == "5") {

                    }


                }, 200)
            } else {
                // Extras without fromNotification "1" still show the map, here with a back stack
                // entry unlike the notification path.
                val fragmentTransaction = supportFragmentManager
                    .beginTransaction()
                fragmentTransaction.replace(R.id.content_frame, HomeMapFragment(), "HomeMapFragment")
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()

            }
        } else {
            val fragmentTransaction = supportFragmentManager
                .beginTransaction()

            fragmentTransaction.replace(R.id.content_frame, HomeMapFragment(), "HomeMapFragment")
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()

        }
        // Posted 1000 ms after onCreate, getStripeDetail is then called from an AsyncTask's
        // doInBackground, which returns an empty string.
        Handler().postDelayed({
            object : AsyncTask<String, String, String>() {
                protected override fun doInBackground(vararg params: String): String {
                    getStripeDetail()
                    return ""
                }


            }.execute()
        }, 1000)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Drawer fields: mDrawerLayout and mDrawerList are found in onCreate, mDrawerToggle is created
     * in success, and all are nullable so safe-call uses before then do nothing.
     */
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private var mDrawerLayout: DrawerLayout? = null
    private var mDrawerList: ListView? = null
    var mobile: TextView? = null
    var tv: TextView? = null
    var profilePic: CircleImageViewBorder? = null
    internal var aQuery: AQuery? = null

    private fun setupDrawerToggle(): ActionBarDrawerToggle {
        return ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
    }

    /**
     * The home item opens the drawer from Gravity.START and reports the event handled; other items
     * go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                mDrawerLayout?.openDrawer(Gravity.START)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()
        println("onResume")

    }


    /**
     * A press while doubleBackToExitPressedOnce is set runs the default back handling and
     * finishes. Otherwise the press clears HomeMapFragment.orderOnProcess, finishes, then sets the
     * flag, which a Handler clears 3000 ms later.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            finish()
            return
        }
        println("onBackPressed")
        orderOnProcess = false
        if (!orderOnProcess!!) {
            finish()
        }


        this.doubleBackToExitPressedOnce = true
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 3000)
    }


    /**
     * Destroying this activity resets HomeMapFragment.orderOnProcess to false.
     */
    override fun onDestroy() {
        super.onDestroy()
        orderOnProcess = false
    }

    /**
     * Only constructs a NotificationHelper with this activity; the instance is not kept.
     */
    private fun initNotificationChannel() {
        NotificationHelper(this@HomeActivity)
    }


    /**
     * Handles an intent delivered to this existing instance. Only fromNotification "1" acts: it
     * puts the map back with a back stack entry and then shows the state for Global.orderStatus,
     * as onCreate does.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        if (extras?.getString("fromNotification") == "1") {


            // The map shown in the container is reused; any other screen there, or none, gets a
            // new map.
            var fragment: HomeMapFragment = (context as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content_frame) as? HomeMapFragment ?: HomeMapFragment()


            var fragmentTransaction = supportFragmentManager
                .beginTransaction()
            fragmentTransaction.replace(R.id.content_frame, fragment, "HomeMapFragment")
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
            // Same 200 ms delayed dispatch on Global.orderStatus as in onCreate, applied to the
            // reused or new map fragment.
            Handler().postDelayed({
                if (Global.orderStatus == "1" || Global.orderStatus == "2") {
                    fragment.firstNotificationData()
                } else if (Global.orderStatus == "3") {
                    fragment.iamonthewayLay()
                } else if (Global.orderStatus == "4") {
                    fragment.iamonthewaytodropLay()
                } else if (Global.orderStatus == "5") {

                }


            }, 200)
        } else {
            extras?.containsKey("orderStatus")
            System.out.print("sdfsdf")
        }
    }


    /**
     * Flags kept on the class, so they outlive a single HomeActivity instance and are shared with
     * other code.
     */
    companion object {
        /**
         * Exposed as a plain static field for Java callers; in this class it is only ever set to
         * false, when DeliveryHistory2 is opened.
         */
        @JvmField
        var isBackFromOrderDetail: Boolean? = false
        /**
         * Set true on every drawer click, then false by the entries that open a non-map screen;
         * the map entry and logout leave it true.
         */
        var homeFragmentOpened: Boolean? = false
    }
}
