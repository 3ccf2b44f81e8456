package android.deliveryboy.com.networks.volley;

import com.android.volley.VolleyError;

/**
 * An error the server reported itself; its message is shown to the user as it is.
 */
public class CustomError extends VolleyError {

    /**
     * code is the HTTP status or the reply's "code"; only the message is read back.
     */
    public CustomError(int code, String message) {
        super(message);
    }
}
