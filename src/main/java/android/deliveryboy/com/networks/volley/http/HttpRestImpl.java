/*
 * Sends Volley requests through the application's shared queue and reports each outcome to one
 * HttpResponseListener under the caller's request tag. Each public method fixes the HTTP method
 * (POST, except makeHttpGetRequest, which passes the caller's) and delegates to a private builder.
 * Every builder checks connectivity, hides the soft keyboard and turns progress on. It then either
 * answers from an unexpired cache entry for the URL or enqueues a request. Network errors pass
 * through VolleyErrorListener, which picks a display message, into handleError, which calls
 * onError and turns progress off. The JSON builders also treat a body with status "failure" as an
 * error.
 */
package android.deliveryboy.com.networks.volley.http;

import android.app.Activity;
import android.content.Context;
import android.deliveryboy.com.R;
import android.deliveryboy.com.networks.volley.CustomError;
import android.deliveryboy.com.networks.volley.JsonRequest;
import android.deliveryboy.com.networks.volley.NetworkUtil;
import android.deliveryboy.com.networks.volley.VolleyErrorListener;
import android.deliveryboy.com.networks.volley.VolleyStringRequest;
import android.deliveryboy.com.utils.DeliveryBoyApplication;
import android.deliveryboy.com.utils.Utils;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds a single listener, so every request it sends reports to that listener, told
 * apart only by reqTag.
 */
public class HttpRestImpl implements HttpRestApi {

    /**
     * Must be an Activity. Each builder casts it for hideSoftKeyboard outside its try block, so
     * once online with a listener set, any other Context throws ClassCastException to the caller.
     */
    Context context;
    /**
     * When this is null, the builders stop after the connectivity check, so nothing is sent.
     */
    HttpResponseListener httpResponseListener;

    public HttpRestImpl(Context context, HttpResponseListener listener) {
        this.context = context;
        this.httpResponseListener = listener;
    }

    /**
     * Sent as a POST with no body; the map becomes request headers in makeDevicesTokenRequest.
     */
    @Override
    public void makeDeviceTokenRequest(String rsource, HashMap<String, String> headerParams, String reqTag, boolean cache) {
        makeDevicesTokenRequest(Request.Method.POST, rsource, headerParams, reqTag, cache);
    }

    @Override
    public void makeJsonHttpPostRequest(String rsource, JSONObject params, String reqTag, boolean cache) {
        makeJsonHttpRequest(Request.Method.POST, rsource, params, reqTag, cache);
    }

    @Override
    public void makeStringHttpPostRequest(String rsource, Map<String, String> params, String reqTag, boolean cache) {
        makeStringHttpRequest(Request.Method.POST, rsource, params, reqTag, cache);
    }

    /**
     * Despite its name, the request uses whatever method the caller passes.
     */
    @Override
    public void makeHttpGetRequest(int method, String rsource, String reqTag, boolean cache) {
        makeStringHttpRequest(method, rsource, reqTag, cache);
    }

    /**
     * A string request with no parameters. The network path delivers the raw body String to
     * onSuccess.
     */
    private void makeStringHttpRequest(int method, final String url, final String reqTag, boolean cache) {
        // Offline, the user gets a toast and progress is turned off, but onError is never called
        // and nothing is queued.
        if (!NetworkUtil.isConnected()) {
            Utils.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null)
                httpResponseListener.showProgress(false, reqTag);
            return;
        }

        if (httpResponseListener == null)
            return;
        Utils.hideSoftKeyboard((Activity) context);
        try {
            printDebugString(url);

            //make progress dialog visibility true
            httpResponseListener.showProgress(true, reqTag);

            // With the cache flag set, an unexpired cached entry for the URL is served straight
            // away and the network is skipped.
            Cache.Entry entry = DeliveryBoyApplication.mInstance.getRequestQueue().getCache().get(url);
            if (cache && entry != null && !entry.isExpired()) {
                try {
                    // The cached bytes are read as UTF-8 and must parse as a JSON object. A cache
                    // hit therefore delivers a JSONObject, while the network path below delivers a
                    // String.
                    String data = new String(entry.data, "utf-8");
                    JSONObject response = new JSONObject(data);
                    printDebugString(reqTag + " === " + response.toString());
                    httpResponseListener.onSuccess(response, reqTag);
                    httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
                } catch (JSONException e) {
                    // A cached body that is not a JSON object is only logged. No success or error
                    // callback fires, though the call after the try still turns progress off.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
            } else {
                VolleyStringRequest strReq = new VolleyStringRequest(method, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        httpResponseListener.onSuccess(response, reqTag);
                        printDebugString(reqTag + " === " + ((response != null) ? response.toString() : ""));
                        httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
                    }
                }, new VolleyErrorListener(context) {
                    @Override
                    public void handleVolleyError(VolleyError error, String errorMessage) {
                        handleError(error, errorMessage, reqTag);
                        httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
                    }

                });
                // The flag controls whether this response is stored and whether the lookup above
                // may serve it.
                strReq.setShouldCache(cache);
                // Enqueued on the application-wide queue, whose cache is the one read above.
                DeliveryBoyApplication.mInstance.addToRequestQueue(strReq);
            }
        } catch (Exception ex) {
            // Anything thrown here is only printed; the listener gets neither onError nor a
            // progress-off call.
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as the parameterless builder, but the map is sent as form parameters.
     */
    private void makeStringHttpRequest(int method, final String url, final Map<String, String> reqParams, final String reqTag, boolean cache) {
        if (!NetworkUtil.isConnected()) {
            Utils.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null)
                httpResponseListener.showProgress(false, reqTag);
            return;
        }

        if (httpResponseListener == null)
            return;

        Utils.hideSoftKeyboard((Activity) context);
        try {
            printDebugString(url + " === " + ((reqParams != null) ? reqParams.toString() : ""));

            //make progress dialog visibility true
            httpResponseListener.showProgress(true, reqTag);
            Cache.Entry entry = DeliveryBoyApplication.mInstance.getRequestQueue().getCache().get(url);
            // The cache lookup is by URL alone, so a cached response is returned regardless of the
            // parameters in reqParams.
            if (cache && entry != null && !entry.isExpired()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject response = new JSONObject(data);
                    httpResponseListener.onSuccess(response, reqTag);
                    printDebugString(reqTag + " === " + response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
            } else {
                VolleyStringRequest strReq = new VolleyStringRequest(method, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        httpResponseListener.onSuccess(response, reqTag);
                        printDebugString(reqTag + " === " + ((response != null) ? response.toString() : ""));
                        httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
                    }
                }, new VolleyErrorListener(context) {
                    @Override
                    public void handleVolleyError(VolleyError error, String errorMessage) {
                        handleError(error, errorMessage, reqTag);
                        httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // A null map is replaced by an empty one, which Volley treats as having no
                        // parameters to encode.
                        return reqParams == null ? new HashMap<String, String>() : reqParams;
                    }
                };
                strReq.setShouldCache(cache);
                DeliveryBoyApplication.mInstance.addToRequestQueue(strReq);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the string builders, this one inspects success bodies. An application-level failure
     * is reported through onError even though the HTTP call itself succeeded.
     */
    private void makeJsonHttpRequest(int method, final String url, final JSONObject param, final String reqTag, boolean cache) {
        if (!NetworkUtil.isConnected()) {
            Utils.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, reqTag);
            }
            return;
        }

        if (httpResponseListener == null) {
            return;
        }
        Utils.hideSoftKeyboard((Activity) context);
        try {
            printDebugString(url + " === " + ((param != null) ? param.toString() : ""));
            //make progress dialog visibility true
            httpResponseListener.showProgress(true, reqTag);
            Cache.Entry entry = DeliveryBoyApplication.mInstance.getRequestQueue().getCache().get(url);
            // As in the other builders, a cache hit delivers the stored JSON object without the
            // "failure" status check that the network path applies.
            if (cache && entry != null && !entry.isExpired()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject response = new JSONObject(data);
                    printDebugString(reqTag + " === " + response.toString());
                    httpResponseListener.onSuccess(response, reqTag);
                    httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
            } else {
                JsonRequest request = new JsonRequest(method, url, param, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // With a null context the response is dropped without any callback.
                        if (context == null)
                            return;
                        if (httpResponseListener != null) {
                            // optString gives "" for a missing status, so only an exact "failure"
                            // counts as an error. For example, {"status":"failure","msg":"Order
                            // not found","code":404} calls onError with CustomError(404, "Order
                            // not found") and the message "Order not found"; a missing code
                            // becomes 0.
                            String status = response.optString("status");
                            if (status.equals("failure")) {
                                String errorMsg = response.optString("msg");
                                int errorCode = response.optInt("code");
                                httpResponseListener.onError(new CustomError(errorCode, errorMsg), errorMsg, reqTag);
                            } else {
                                httpResponseListener.onSuccess(response, reqTag);
                                printDebugString(reqTag + " === " + ((response != null) ? response.toString() : ""));
                            }
                            // Progress is turned off after both the failure and the success
                            // branch, but only while a listener is set.
                            httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
                        }
                    }
                }, new VolleyErrorListener(context) {
                    @Override
                    public void handleVolleyError(VolleyError error, String errorMessage) {
                        // handleError both reports the error and turns progress off; the lines
                        // after it only build a log string.
                        handleError(error, errorMessage, reqTag);
                        String volleyErrorMsg = error.getCause() != null ? error.getCause().getMessage() : "";
                        printDebugString(!TextUtils.isEmpty(errorMessage) ? errorMessage :
                                (!TextUtils.isEmpty(volleyErrorMsg) ? volleyErrorMsg : ""));
                    }
                });
                request.setShouldCache(cache);
                DeliveryBoyApplication.mInstance.addToRequestQueue(request);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A POST without a body whose params map is merged into the request headers. The connectivity,
     * cache and failure-status handling match makeJsonHttpRequest.
     */
    private void makeDevicesTokenRequest(int method, final String url, HashMap<String, String> params, final String reqTag, boolean cache) {
        if (!NetworkUtil.isConnected()) {
            Utils.showToast(context, context.getString(R.string.error_no_connection));
            if (httpResponseListener != null) {
                httpResponseListener.showProgress(false, reqTag);
            }
            return;
        }

        if (httpResponseListener == null)
            return;
        Utils.hideSoftKeyboard((Activity) context);
        try {
            // A null params map throws here inside the try. The request is then abandoned before
            // progress is shown, with only a printed stack trace.
            printDebugString(url + " === deviceId" + params.get("deviceId") + "AppId:" + params.get("appId"));

            //make progress dialog visibility true
            httpResponseListener.showProgress(true, reqTag);
            Cache.Entry entry = DeliveryBoyApplication.mInstance.getRequestQueue().getCache().get(url);
            if (cache && entry != null && !entry.isExpired()) {
                try {
                    String data = new String(entry.data, "utf-8");
                    JSONObject response = new JSONObject(data);
                    printDebugString(reqTag + " === " + response.toString());
                    httpResponseListener.onSuccess(response, reqTag);
                    httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
            } else {
                // No body is passed, so the device data travels only in headers.
                JsonRequest request = new JsonRequest(method, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (context == null)
                            return;
                        if (httpResponseListener != null) {
                            String status = response.optString("status");
                            if (status.equals("failure")) {
                                String errorMsg = response.optString("msg");
                                int errorCode = response.optInt("code");
                                httpResponseListener.onError(new CustomError(errorCode, errorMsg), errorMsg, reqTag);
                            } else {
                                httpResponseListener.onSuccess(response, reqTag);
                                printDebugString(reqTag + " === " + ((response != null) ? response.toString() : ""));
                            }
                            httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
                        }
                    }
                }, new VolleyErrorListener(context) {
                    @Override
                    public void handleVolleyError(VolleyError error, String errorMessage) {
                        handleError(error, errorMessage, reqTag);
                        String volleyErrorMsg = error.getCause() != null ? error.getCause().getMessage() : "";
                        printDebugString(!TextUtils.isEmpty(errorMessage) ? errorMessage :
                                (!TextUtils.isEmpty(volleyErrorMsg) ? volleyErrorMsg : ""));
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Entries from params overwrite any header of the same name from the base
                        // request.
                        Map<String, String> headerParams = super.getHeaders();
                        if (params != null) {
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                headerParams.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // accessToken is dropped whether it came from the base headers or from
                        // params. For example, {"deviceId":"d1","accessToken":"t"} sends only
                        // deviceId.
                        if (headerParams.containsKey("accessToken")) {
                            headerParams.remove("accessToken");
                        }
                        return headerParams;
                    }
                };
                request.setShouldCache(cache);
                DeliveryBoyApplication.mInstance.addToRequestQueue(request);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void httpMultiPartRequest() {

    }

    /**
     * Passes the message through as given, then turns progress off. Returns early when the
     * listener or the context is null.
     */
    private void handleAuthFailure(String errorMessage, VolleyError error, String reqTag) {
        if (httpResponseListener == null || context == null)
            return;
        httpResponseListener.onError(error, errorMessage, reqTag);
        httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility

    }

    /**
     * The message precedence is the mapped errorMessage, then the cause's message, then "". The
     * fallbacks matter when a CustomError carries an empty message, since the type mapping
     * otherwise supplies resource text.
     */
    private void handleError(VolleyError error, String errorMessage, String reqTag) {
        try {
            if (context == null)
                return;

            if (httpResponseListener == null || context == null)
                return;

            String volleyErrorMsg = error.getCause() != null ? error.getCause().getMessage() : "";
            if (!TextUtils.isEmpty(errorMessage))
                httpResponseListener.onError(error, errorMessage, reqTag);
            else if (!TextUtils.isEmpty(volleyErrorMsg))
                httpResponseListener.onError(error, volleyErrorMsg, reqTag);
            else
                httpResponseListener.onError(error, "", reqTag);
            // Every reported error ends with progress off, so the caller's onError runs before
            // progress is hidden.
            httpResponseListener.showProgress(false, reqTag);     // stop progress dialog visibility
        } catch (Exception ex) {
            // Exceptions thrown by the listener callbacks end up here and are only logged.
            Log.e(HttpRestImpl.class.getName(), ex.getMessage());
        }

    }

    private void printDebugString(String result) {
        if (TextUtils.isEmpty(result))
            return;
    }
}
