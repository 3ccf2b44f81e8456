/*
 * Callback contract for a request that yields either a JSON object or a Volley error, each
 * reported with the caller's request tag.
 */
package android.deliveryboy.com.networks.volley;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyListener {

    public void onSuccess(JSONObject jsonObject, String reqTag);

    public void onError(VolleyError error, String reqTag);
}
