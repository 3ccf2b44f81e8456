/*
 * A StringRequest that sets an Accept header, adding JSON content-type and charset headers on GET.
 * It installs a retry policy built from Constants and decodes the body using the response's
 * declared charset. On failure, a 401 response with a body is rewritten into a CustomError that
 * carries the server's message to the error listener.
 */
package android.deliveryboy.com.networks.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyStringRequest extends StringRequest implements IRequest<String> {
    private int method;
    /**
     * Stays null when the four-argument constructor is used, in which case the Accept header is
     * put with a null value.
     */
    private String acceptType;

    public VolleyStringRequest(int method, String url,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.method = method;
        // getRetryPolicy is overridden below to build a fresh policy, so this call stores that
        // policy in the base Request, where Volley reads it.
        setRetryPolicy(getRetryPolicy());
    }

    public VolleyStringRequest(int method, String url,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener, String acceptType) {
        super(method, url, listener, errorListener);
        this.acceptType = acceptType;
        this.method = method;
        setRetryPolicy(getRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's base getHeaders returns an immutable empty map, so it is swapped for a HashMap
        // before anything is put into it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        headers.put("Accept", acceptType);
        if (method == Request.Method.GET) {
            headers.put("Content-Type", "application/json");
            headers.put("charset", "utf-8");
        }
        return headers;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // HttpHeaderParser takes the charset from the Content-Type header and defaults to
            // ISO-8859-1 when none is given. An unknown charset name lands in the ParseError
            // branch.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (method == Request.Method.GET) {
                return Response.success(new String(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            }
            return Response.success(new String(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }


    @Override
    public RetryPolicy getRetryPolicy() {
        // The timeout per attempt and the retry count come from Constants. The default backoff
        // multiplier grows the timeout on each retry.
        return new DefaultRetryPolicy(Constants.NETWORK_SOCKET_TIMEOUT, Constants.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            if (volleyError instanceof CustomError) {
                return volleyError;
            }
            //Any invalid login status code will be 401
            if (volleyError.networkResponse != null
                    && volleyError.networkResponse.data != null) {
                // Only a 401 that has a body is rewritten. Other statuses, or a missing body,
                // return the original error.
                if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    String dataString = new String(volleyError.networkResponse.data);
                    String message = null;
                    // A body that starts with "{" and ends with "}" is read as JSON. For example,
                    // {"message":"Session expired"} gives CustomError(401, "Session expired"), a
                    // missing key gives an empty message, and a plain-text body is used whole.
                    if (dataString != null && dataString.startsWith("{") && dataString.endsWith("}")) {
                        JSONObject response = new JSONObject(dataString);
                        message = response.optString("message");
                    } else {
                        message = dataString;
                    }
                    volleyError = new CustomError(volleyError.networkResponse.statusCode, message);
                }
            }
            return volleyError;
        } catch (Exception error) {
            // Malformed JSON between the braces ends up here among other failures, so the listener
            // sees a ParseError and shows the parsing-failure text.
            return new ParseError(error);
        }
    }
}
