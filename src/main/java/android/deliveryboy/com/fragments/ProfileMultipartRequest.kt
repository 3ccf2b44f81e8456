/*
 * Hands two caller-built maps to a multipart request: getParams returns the text-field map and
 * getByteData the file-part map, both as the very map objects given to the constructor.
 */
package android.deliveryboy.com.fragments

import android.deliveryboy.com.utils.networks.volley.VolleyMultipartRequest
import android.deliveryboy.com.utils.networks.volley.VolleyMultipartRequest.DataPart
import com.android.volley.NetworkResponse
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener

/**
 * The unchecked cast narrows the listener from nullable NetworkResponse to the non-null type the
 * base constructor takes.
 */
@Suppress("UNCHECKED_CAST")
class ProfileMultipartRequest(
    @Suppress("UNUSED_PARAMETER") private val profileNew: ProfileNew,
    private val realBody: HashMap<String, String>,
    private val files: HashMap<String, DataPart>,
    method: Int, url: String?, listener: Listener<NetworkResponse?>,
    errorListener: ErrorListener?
) : VolleyMultipartRequest(method, url, listener as Listener<NetworkResponse>, errorListener) {

    override fun getParams(): Map<String, String> {
        return realBody
    }

    override fun getByteData(): Map<String, DataPart> {
        return files
    }
}
