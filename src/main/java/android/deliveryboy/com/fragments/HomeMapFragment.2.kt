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
package android.deliveryboy.com.fragments

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Constant
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.InternetConnection
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.androidquery.AQuery
import com.github.angads25.toggle.interfaces.OnToggledListener
import com.github.angads25.toggle.model.ToggleableView
import com.github.angads25.toggle.widget.LabeledSwitch
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout

/**
 * Every view field below stays null until onCreateView binds it, so listeners and runnables that
 * read them depend on that method having run first.
 */
class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    // Views
    private var homeFragmentView: View? = null
    private var ept: EditText? = null
    private var edt: EditText? = null
    internal var pickupLoc: EditText? = null
    internal var dropLoc: EditText? = null
    internal var bookingId: EditText? = null
    private var price: EditText? = null
    private var accept: Button? = null
    private var decline: Button? = null
    private var switch1: LabeledSwitch? = null
    private var intentFilter: IntentFilter? = null
    private var receiver: BroadcastReceiver? = null
    private var availableRl: RelativeLayout? = null
    private var acceptRl: RelativeLayout? = null
    private var payLay: RelativeLayout? = null
    private var rlMapLay: RelativeLayout? = null
    private var iAmOnTheWay: RelativeLayout? = null
    private var iAmOnTheWayToDrop: RelativeLayout? = null
    private var navigationImage: ImageView? = null
    private var imageClose: ImageView? = null
    private var firstDisTime: TextView? = null

    // Variables
    private var aQuery: AQuery? = null
    private var toolbar: Toolbar? = null
    /**
     * These localized labels are read once in onCreateView and stay empty strings if that lookup
     * throws.
     */
    private var unavailable = ""
    private var available = ""
    private var youareOfflineFoodcourt = ""

    // Gridview
    private var gridView: GridView? = null


    var apiCallBack: ApiCallback<String>? = null
    private var activity: Activity? = null
    private var apiCallBack1: ApiCallback<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        homeFragmentView = inflater.inflate(R.layout.home_fragment, container, false);

        initPubNub();

        // Each newly created view starts with no order in progress, and only firstNotificationData
        // sets the flag back to true.
        orderOnProcess = false;
        activity = getActivity();
        toolbar = activity?.findViewById<View>(R.id.toolbar) as Toolbar?;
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
        handler.postDelayed(DelayedStartRunnable(), 100);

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
        val loadMapDataTask = LoadMapDataTask(this)

        loadMapDataTask.execute();

        ept = homeFragmentView?.findViewById<View>(R.id.ept) as EditText?
        edt = homeFragmentView?.findViewById<View>(R.id.edt) as EditText?
        pickupLoc = homeFragmentView?.findViewById<View>(R.id.pickup_loc) as EditText?
        dropLoc = homeFragmentView?.findViewById<View>(R.id.drop_loc) as EditText?
        bookingId = homeFragmentView?.findViewById<View>(R.id.booking_id) as EditText?
        price = homeFragmentView?.findViewById<View>(R.id.price) as EditText?
        navigationImage = homeFragmentView?.findViewById<View>(R.id.navigationImage) as ImageView?
        imageClose = homeFragmentView?.findViewById<View>(R.id.imageClose) as ImageView?

        (homeFragmentView?.findViewById<View>(R.id.ept_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_ETP");
        (homeFragmentView?.findViewById<View>(R.id.edt_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_ETA");
        (homeFragmentView?.findViewById<View>(R.id.pickup_loc_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Pickup_Location");
        (homeFragmentView?.findViewById<View>(R.id.drop_loc_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Drop_Location");
        (homeFragmentView?.findViewById<View>(R.id.booking_id_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Booking_Id");
        (homeFragmentView?.findViewById<View>(R.id.price_t) as TextInputLayout).hint = Global.pageLanguageSetting.optString("Dd_Price");


        switch1 = homeFragmentView?.findViewById<View>(R.id.switch1) as LabeledSwitch?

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
                    // The 800 ms delay means PickupButtonRunnable receives the button only after
                    // expand has already been started on the panel.
                    handler.postDelayed(PickupButtonRunnable(iamOnTheWayBtn), 800);
                } else if (Global.orderStatus.equals("4", true)) {
                    val canBeAnim = iAmOnTheWayToDrop;
                    if (canBeAnim != null) {
                        expand(canBeAnim);
                    }
                    val handler = Handler();
                    handler.postDelayed(DropButtonRunnable(completedBtn), 800);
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
        availableRl = homeFragmentView?.findViewById<View>(R.id.available_rl) as RelativeLayout?
        acceptRl = homeFragmentView?.findViewById<View>(R.id.accept_rl) as RelativeLayout?
        rlMapLay = homeFragmentView?.findViewById<View>(R.id.rl_map_lay) as RelativeLayout?
        iAmOnTheWay = homeFragmentView?.findViewById<View>(R.id.iamontheway) as RelativeLayout?
        iAmOnTheWayToDrop = homeFragmentView?.findViewById<View>(R.id.iamonthewaytodrop) as RelativeLayout?
        payLay = homeFragmentView?.findViewById<View>(R.id.pay_lay) as RelativeLayout?
        firstDisTime = homeFragmentView?.findViewById<View>(R.id.dis_time) as TextView?
        firstDisTime?.visibility = View.GONE;
        // The screen starts with only the availability panel shown. iAmOnTheWayToDrop is left with
        // whatever visibility the layout gives it.
        iAmOnTheWay?.visibility = View.GONE;
        availableRl?.visibility = View.VISIBLE;
        acceptRl?.visibility = View.GONE;
        payLay?.visibility = View.GONE;

        accept = homeFragmentView?.findViewById<View>(R.id.accept) as Button?
        accept?.text = Global.pageLanguageSetting.optString("accept_social_network");
        accept?.setBackgroundColor(Global.firstBtnBgColor);
        accept?.setTextColor(Global.secondBtnBgColorTextcolor);

        decline = homeFragmentView?.findViewById<View>(R.id.decline) as Button?
        decline?.setBackgroundColor(Global.secondBtnBgColor);
        decline?.setTextColor(Global.secondBtnBgColorTextcolor);
        decline?.text = Global.pageLanguageSetting.optString("cancel_social_network");

        // This view_order_detail is looked up inside the pickup panel, and the next one inside the
        // drop panel, so each panel's link opens orderDetail.
        val viewOrderDetails = iAmOnTheWay?.findViewById<View>(R.id.view_order_detail) as TextView?

        viewOrderDetails?.text = java.lang.String.format("%s ", Global.pageLanguageSetting.optString("Dd_View_Order_Details"));
        viewOrderDetails?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                orderDetail();
            }
        })

        val viewOrderDetailsIOnTheWayToDrop = iAmOnTheWayToDrop?.findViewById<View>(R.id.view_order_detail) as TextView?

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
     * FirstNotificationRunnable.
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
        activity?.runOnUiThread(FirstNotificationRunnable(this));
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
     * Shows the shared progress dialog first, then runs AcceptOrderRunnable 1.5 s later on the
     * main thread. If the dialog was never created, nothing is shown but the runnable still runs.
     */
    private fun btnAcceptOrder() {
        dialog?.show();
        val handler = Handler();
        handler.postDelayed(AcceptOrderRunnable(this), 1500);
    }

    /**
     * Companion properties are shared by every instance of the fragment and outlive any single
     * view.
     */
    companion object {

        /**
         * Replaced on each onCreateView with a new dialog for the current activity. It stays null
         * if getActivity returned null at that time.
         */
        var dialog: Dialog? = null
        private var expectedTimeToPickOrder_d = ""
        private var expectedTimeToShippedOrder_d = ""
        /**
         * Nullable, but only ever set to true or false in this class: false on view creation and
         * true when a new order notification is handled.
         */
        private var orderOnProcess: Boolean? = false
    }
}
