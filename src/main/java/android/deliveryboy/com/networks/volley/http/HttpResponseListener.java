/*
 * Per-request callbacks: progress toggling, a success payload of any type, or an error with its
 * display message, all keyed by the request tag.
 */
package android.deliveryboy.com.networks.volley.http;

import com.android.volley.VolleyError;

public interface HttpResponseListener {
    public void showProgress(boolean show, String reqTag);

    public <T> void onSuccess(T object, String reqTag);

    public <T> void onError(VolleyError error, String errorMessage, String reqTag);
}
