/*
 * Fetches one order's details from the server and turns the JSON reply into Intent extras that
 * open OrderDetail. orderDetail builds a request map from Global values, including
 * Global.notificationOrderId, shows the shared companion dialog, and passes an ApiCallback to
 * Global.makeHTTPRequest. On success the callback either starts the order screen or shows the
 * server's message; on failure it reports a connection or server error. The edt and ept fields
 * feed the "edt" and "ept" extras only when the order status is 3 or more, and those extras are
 * later overwritten from the reply's timeInSec values.
 */
package android.deliveryboy.com.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.deliveryboy.com.activity.OrderDetail
import android.deliveryboy.com.utils.ApiCallback
import android.deliveryboy.com.utils.Global
import android.location.LocationListener
import android.util.Log
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import org.json.JSONArray
import org.json.JSONObject
import java.nio.charset.StandardCharsets

/**
 * Implements the GoogleApiClient connection callbacks and LocationListener, so an instance can be
 * registered for connection and location events.
 */
class HomeMapFragment : Fragment(),
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener {

    /**
     * Read only when orderStatus is 3 or more; if it is null, edt?.text.toString() yields the text
     * "null".
     */
    var edt: EditText? = null
    /**
     * Same rule as edt: read only when orderStatus is 3 or more, and null gives the text "null".
     */
    var ept: EditText? = null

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
                        val activity = getActivity_2()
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
                            val an7 = JSONObject.NULL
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
                            getActivity_2()?.startActivity(intent)
                        } else {
                            // Any non-"1" status shows a non-cancelable alert with the server's
                            // msg.
                            dialog?.dismiss()
                            val builder = android.app.AlertDialog.Builder(getActivity_2())
                            builder.setCancelable(false)
                            builder.setTitle(Global.appName)
                            builder.setMessage(response.optString("msg"))
                            builder.setPositiveButton(Global.OK, DialogInterface.OnClickListener { dialogInterface, _ ->
                                dialogInterface.dismiss()
                            })
                            builder.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Global.customDialog(getActivity_2(), Global.serverError)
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
            val hashMap = map

            // Prints the request map to standard output.
            println("deliveryboyDeliveredOrder : $hashMap")
            try {
                // Each value's UTF-8 bytes are reread as ISO-8859-1 characters, so "é" becomes two
                // characters, and null values become "".
                val hashMap1 = java.util.HashMap<String, String>()
                for (key in hashMap.keys) {
                    var value = hashMap[key]
                    if (value == null) {
                        value = ""
                    }
                    value = String(value.toByteArray(Charsets.UTF_8), StandardCharsets.ISO_8859_1)
                    hashMap1[key] = value
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Sends hashMap to Global.DURL; apiCallBack receives the body or the error.
            Global.makeHTTPRequest(Global.DURL, hashMap, getActivity(), apiCallBack)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {

        /**
         * One Dialog is shared by every instance, and while it is null the ?. calls on show and
         * dismiss do nothing.
         */
        var dialog: Dialog? = null
    }
}
