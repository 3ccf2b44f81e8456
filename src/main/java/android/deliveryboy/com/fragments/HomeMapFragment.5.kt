/*
 * Switches the delivery screen to the drop leg of an order. It relabels the toolbar and the drop
 * panel's fields from the language settings, then fills the panel with order, sender and receiver
 * data taken from shared Global values. The drop location string is split on "###" into latitude
 * and longitude, both for the address text and for a route that is drawn one second later from the
 * user's current position. Two call icons dismiss the shared companion dialog and open the dialer.
 * Hiding the earlier panel and showing the drop panel comes last, after everything is filled in.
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

class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener,
GoogleApiClient.ConnectionCallbacks, LocationListener {

    private var iAmOnTheWay: RelativeLayout? = null
    private var iAmOnTheWayToDrop: RelativeLayout? = null
    private var navigationImage: ImageView? = null
    private var price: EditText? = null
    private var toolbar: Toolbar? = null

    /**
     * Set to true just before either call icon opens the dialer.
     */
    private var userCalled: Boolean = false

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
            disTimeTv?.text = String.format("%s%s / %s", distance.replace("km", "").replace("kms", ""), Global.units, expectedTimeToShippedOrder.substring(0, 6).lowercase(Locale.getDefault()))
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

    companion object {
        /**
         * Shared by all instances and set from outside this method. It can be null, in which case
         * the show and dismiss calls do nothing.
         */
        var dialog: Dialog? = null
        private var expectedTimeToShippedOrder = ""
    }
}
