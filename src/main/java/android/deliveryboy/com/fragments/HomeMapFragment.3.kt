/*
 * Shows the driver's "on the way" panel for an order: it hides the availability layout, reveals
 * navigation and the order panel, fills hints and fields from the shared language settings and the
 * order data held in Global, and wires a dial button and a pickup button. Pickup and drop
 * locations arrive either as "lat###lng" strings or as plain text, and each form takes its own
 * path for filling addresses and times. Two one-second delayed tasks then draw the route and show
 * distance with time. The companion dialog is shown while the panel loads and is dismissed when
 * the driver dials.
 */
package android.deliveryboy.com.fragments

import android.app.Dialog
import android.content.Intent
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.Global
import android.location.LocationListener
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale

class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        LocationListener {

    /**
     * Set to true only by the call button, before the dialog is dismissed.
     */
    private var userCalled = false
    private var availableRl: RelativeLayout? = null
    private var navigationImage: ImageView? = null
    private var toolbar: Toolbar? = null
    private var iAmOnTheWay: RelativeLayout? = null
    private var edt: EditText? = null
    private var ept: EditText? = null
    private var price: EditText? = null
    /**
     * Distance text shortened to at most four characters, later shown in dis_time.
     */
    private var km = ""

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
                val d1 = LatLng(Global.userLatitude.toDouble(), Global.userLongitude.toDouble())
                // dropLastWhile drops trailing empty parts, so "12.9###77.5###" still yields
                // ["12.9", "77.5"].
                val parts = Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val parseDouble = parts[0].toDouble()
                val parts1 = Global.notificationPickupLocation.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val d2 = LatLng(parseDouble, parts1[1].toDouble())
                drawPolyLine(d1, d2)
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
        val pickup_loc = iAmOnTheWay!!.findViewById<View>(R.id.pickup_loc) as EditText?
        val drop_loc = iAmOnTheWay!!.findViewById<View>(R.id.drop_loc) as EditText?
        val booking_id = iAmOnTheWay!!.findViewById<View>(R.id.booking_id) as EditText?
        val price = iAmOnTheWay!!.findViewById<View>(R.id.price) as EditText?
        val dis_time = iAmOnTheWay!!.findViewById<View>(R.id.dis_time) as TextView?
        val vehicle_t = iAmOnTheWay!!.findViewById<View>(R.id.vehicle_t) as EditText?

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
                    dis_time.text = String.format("%s%s / %s", km.replace("km", "", false).replace("kms", "", false), Global.units, getEdt()?.text.toString().lowercase(Locale.getDefault()).substring(0, 6))
                }
                dis_time?.visibility = View.VISIBLE
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }, 1000)
        val btn = iAmOnTheWay!!.findViewById<View>(R.id.iamontheway_pickup) as Button?
        btn?.setBackgroundColor(Global.firstBtnBgColor)
        btn?.setTextColor(Global.secondBtnBgColorTextcolor)
        btn?.text = Global.pageLanguageSetting.optString("Order_Is_Picked_Up")
        btn?.setBackgroundColor(Global.firstBtnBgColor)
        // Tapping moves the order on to its picked-up stage through secondNotificationData.
        btn?.setOnClickListener {
            secondNotificationData()
        }
    }

    companion object {
        /**
         * Kept in the companion so one dialog is shared by every instance of this fragment.
         */
        var dialog: Dialog? = null
        private var expectedTimeToPickOrder = ""
        private var expectedTimeToShippedOrder = ""
    }
}
