/*
 * Process-wide wrapper that posts JSON bodies with Volley and reports results to a VolleyListener
 * under a caller-chosen tag. getInstance lazily creates the single instance, which takes its
 * request queue from DeliveryBoyApplication.mInstance, so the application must be created first.
 * postData builds a POST JsonObjectRequest with a JSON content-type header and caching disabled.
 * It then hands the request to addToRequestQueue, which applies the retry policy before
 * enqueueing.
 */
package android.deliveryboy.com.networks.volley;

import android.content.Context;
import android.deliveryboy.com.utils.DeliveryBoyApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class VolleyApi {
    /**
     * Holds the context from the first getInstance call; contexts passed on later calls are
     * ignored.
     */
    private static Context context;
    private static VolleyApi instance;
    private RequestQueue mRequestQueue;

    private VolleyApi(Context context) {
        VolleyApi.context = context;
        mRequestQueue = DeliveryBoyApplication.mInstance.getRequestQueue();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized VolleyApi getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyApi(context);
        }
        return instance;
    }

    public void postData(final VolleyListener listener, String url, JSONObject data, final String tag) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Timber.d(tag + " Response: " + response.toString());
                        // The tag is passed back so one listener can tell apart replies to
                        // different requests.
                        listener.onSuccess(response, tag);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(tag + " error " + error.getMessage());
                listener.onError(error, tag);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Delegates unchanged, so responses are parsed exactly as by the base
                // JsonObjectRequest.
                return super.parseNetworkResponse(response);
            }
        };

        // Each post goes to the network rather than being answered from Volley's cache.
        jsonObjectRequest.setShouldCache(false);

        Timber.d(tag + " request " + jsonObjectRequest + " " + data);

        addToRequestQueue(jsonObjectRequest);
    }

    private void addToRequestQueue(Request jsonObjectRequest) {

        // 10000 ms socket timeout, no retries, and the default backoff multiplier, which has no
        // effect when there are no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                Constants.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(jsonObjectRequest);
    }
}
