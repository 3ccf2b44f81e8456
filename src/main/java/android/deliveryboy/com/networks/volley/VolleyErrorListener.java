/*
 * Turns a Volley failure into a user-facing message and hands both to the subclass's
 * handleVolleyError. The message is picked from string resources by the error's runtime type, with
 * a generic request-failure text as the fallback. A CustomError supplies its own message instead,
 * and all resources come from the Context given at construction.
 */
package android.deliveryboy.com.networks.volley;

import android.content.Context;
import android.deliveryboy.com.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public abstract class VolleyErrorListener implements Response.ErrorListener {

    private Context context;

    public VolleyErrorListener(Context context) {
        this.context = context;
    }

    /**
     * Leaves the context null, which makes onErrorResponse drop every error without calling
     * handleVolleyError.
     */
    public VolleyErrorListener() {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (context != null) {
            String errorMessage = context.getString(R.string.error_request_failure);
            // The test order matters here. In Volley, NoConnectionError extends NetworkError, so
            // it has to be checked first or it would get the generic network-failure text.
            if (volleyError instanceof TimeoutError) {
                errorMessage = context.getString(R.string.error_network_timeout);
            } else if (volleyError instanceof NoConnectionError) {
                errorMessage = context.getString(R.string.error_no_connection);
            } else if (volleyError instanceof AuthFailureError) {
                errorMessage = context.getString(R.string.error_auth_failure);
            } else if (volleyError instanceof ServerError) {
                errorMessage = context.getString(R.string.error_server_failure);
            } else if (volleyError instanceof NetworkError) {
                errorMessage = context.getString(R.string.error_network_failure);
            } else if (volleyError instanceof ParseError) {
                errorMessage = context.getString(R.string.error_parsing_failure);
            } else if (volleyError instanceof CustomError) {
                // A CustomError, such as the one built from a 401 body in VolleyStringRequest,
                // carries the server's own text, which may be empty.
                errorMessage = volleyError.getMessage();
            }
            handleVolleyError(volleyError, errorMessage);
        }
    }

    public abstract void handleVolleyError(VolleyError error, String errorMessage);
}
