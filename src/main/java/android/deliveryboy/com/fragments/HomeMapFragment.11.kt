package android.deliveryboy.com.fragments

import android.app.Activity
import android.app.Dialog
import android.deliveryboy.com.R
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.location.LocationListener
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import kotlin.text.Charsets

class HomeMapFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks, LocationListener {

    companion object {
        var dialog: Dialog? = null
        var googleMap: GoogleMap? = null
        var orderOnProcess: Boolean? = false
    }

    private var activity: Activity? = null
    private var iAmOnTheWay: RelativeLayout? = null
    private var rlMapLay: RelativeLayout? = null
    private var acceptRl: RelativeLayout? = null
    private var availableRl: RelativeLayout? = null
    private var payLay: RelativeLayout? = null
    private var toolbar: Toolbar? = null
    private var pubnub: PubNub? = null
    private var channelName: String = "demand"

    private var apiCallBack1: ApiCallback<String>? = null

    private fun btnDeclineorder()
    {
        orderOnProcess = false
        dialog?.show()

        var params1 = HashMap<String,String>()
        this.apiCallBack1 = object : ApiCallback<String>()
        {
            override fun success(result: String)
            {
                try {
                    val responseObject = JSONObject(result)
                    dialog?.dismiss()
                    if(responseObject.optString("status") == "1") {

                        Global.customDialog(getActivity_2(), responseObject.optString("msg"))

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
                        catch (v : java.lang.Exception)
                        {
                            v.printStackTrace()
                        }
                    }
                    else {
                        Global.customDialog(getActivity_2(), responseObject.optString("msg"))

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
                    Global.customDialog(getActivity_2(), Global.serverError + " ${e.message}")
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

        Global.makeHTTPRequest(Global.DURL, params1, getActivity(), this.apiCallBack1)

    }

    private fun initPubNub()
    {
        val pnConfiguration = PNConfiguration().apply {
            setSubscribeKey(Global.subscribeKey)
            setPublishKey(Global.publishKey)
            setUuid(getDeviceId())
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

        val list1 = pubnub?.publish()?.message(message)?.channel(channelName)
        list1?.async { _, _ -> }
    }

    private fun drawPolyLineNew(startingPoint: LatLng, endingPoint: LatLng)
    {
        DrawPolyLineNewTask(endingPoint,startingPoint).execute()
    }

}
