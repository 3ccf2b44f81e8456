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
package android.deliveryboy.com.fragments

import android.app.Dialog
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.Global
import android.location.LocationListener
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.GridView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.nio.charset.StandardCharsets

/**
 * Registers itself as Google API client connection and failure listener and as a location
 * listener.
 */
class HomeMapFragment : Fragment(),  GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Companion members are held once for the class, not per instance, so a new HomeMapFragment
     * sees the map, dialog and flag a previous one left behind.
     */
    companion object {
        private var googleMap: GoogleMap?=null
        private var dialog: Dialog?=null
        private var orderOnProcess: Boolean?=false
    }

    /**
     * Panels that paymentLayout hides or shows; a null one is skipped by the safe calls.
     */
    private var iAmOnTheWayToDrop:RelativeLayout?=null
    private var payLay:RelativeLayout?=null
    /**
     * Its first child's second child must hold the picked_imv view whose tag the finish button
     * checks.
     */
    var gridView: GridView?=null
    /**
     * Set only in the payAtCounter branch of paymentLayout; the click handler needs it non-null
     * and checked before it goes on.
     */
    private var cbPayStatus: CheckBox?=null
    private var availableRl: RelativeLayout?=null
    private var acceptRl: RelativeLayout?=null
    private var toolbar: Toolbar?=null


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
        val callback = thirdNotificationApiCallBack(this)
        println("deliveryboyShippedOrder param : " + params)
        // Copy of the params with each UTF-8 value re-read as ISO-8859-1
        val paramss = HashMap<String, String>()
        try {
            val it = params.keys.iterator()
            while (it.hasNext()) {
                val currentParam = it.next()
                var `val`: ByteArray = params.get(currentParam)?.toByteArray() ?: "".toByteArray()
                paramss.put(currentParam, String(`val`, StandardCharsets.ISO_8859_1))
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

                    cbPayStatus?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, _ -> })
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
                loadImageLayout(2,isImageUploadMandate)
            }
        }
    }
}
