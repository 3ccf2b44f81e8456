/*
 * Builds the multipart delivered-order request. getParams supplies the form fields that identify
 * the app, page, driver, order, current position and language, and getByteData attaches one JPEG
 * part for each picked photo in the fragment's grid. Photo paths are read from the tag of each
 * cell's picked_imv view.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.R
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.networks.volley.VolleyMultipartRequest
import android.view.View
import android.view.ViewGroup

import com.android.volley.NetworkResponse
import com.android.volley.Response

internal class FourthNotificationDataMultipartRequest(private val fragment: HomeMapFragment, private val imageCount: Int, method: Int, url: String, listener: Response.Listener<NetworkResponse>, errorListener: Response.ErrorListener) : VolleyMultipartRequest(method, url, listener, errorListener) {

        override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["method"] = "deliveryboyDeliveredOrderNew"
                params["appId"] = Global.appId
                params["pageId"] = Global.pageIdentifire
                params["deliveryBoyId"] = Global.deliveryBoyId
                params["orderId"] = Global.notificationOrderId
                params["lat"] = Global.userLatitude
                params["long"] = Global.userLongitude
                params["lang"] = Global.lang

                return params
            }

        override fun getByteData(): Map<String, VolleyMultipartRequest.DataPart> {
                val params = HashMap<String, VolleyMultipartRequest.DataPart>()

                // Photos are attached only when the expected count matches the adapter's item
                // count; otherwise the request carries no image parts.
                if (fragment.gridView != null && fragment.gridView!!.adapter != null && imageCount == fragment.gridView!!.adapter.count) {

                    for (i in 0 until imageCount) {
                        // Caught per cell, so an unreadable cell or file drops only that one
                        // photo.
                        try {
                            // Child 1 of each cell holds the preview, and it is made visible as a
                            // side effect of building the body.
                            val cell = fragment.gridView!!.getChildAt(i) as ViewGroup
                            val preview = cell.getChildAt(1)
                            preview.visibility = View.VISIBLE
                            val pickedImage = preview.findViewById<View>(R.id.picked_imv)
                            if (pickedImage.tag != null) {
                                // Keeps the text after the last slash, so "/sdcard/DCIM/a.jpg"
                                // gives "a.jpg"; a path ending in "/" gives an empty name and is
                                // skipped.
                                val filteredImageName = pickedImage.tag.toString()
                                        .substring(pickedImage.tag.toString().lastIndexOf("/") + 1, pickedImage.tag.toString().length)
                                if (!filteredImageName.isEmpty()) {
                                    // Parts are keyed by grid position, e.g. deliveredProductPic0
                                    // and deliveredProductPic1, and are sent as image/jpeg
                                    // whatever the file type.
                                    params["deliveredProductPic$i"] = VolleyMultipartRequest.DataPart(filteredImageName, Global.fullyReadFileToBytes(pickedImage.tag.toString()), "image/jpeg")
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                return params
            }
    }
