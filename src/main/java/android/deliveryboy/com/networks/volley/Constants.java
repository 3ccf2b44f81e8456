/*
 * Shared string and timing values for the Volley networking layer; VolleyApi reads
 * DEFAULT_MAX_RETRIES for its retry policy.
 */
package android.deliveryboy.com.networks.volley;

public class Constants {
    public static final String EMPTY_STRING = "";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CHARSET = "utf-8";
    public static final String API_FACEBOOK_DATA_POST = "http://api.example/webservices/Appypie.php";
    // Volley config defaults
    public static final int NETWORK_SOCKET_TIMEOUT = 2 * 60 * 1000; // in millis
    /**
     * Zero means a failed request is attempted only once.
     */
    public static final int DEFAULT_MAX_RETRIES = 0;
    public static final String API_MANIFAST = "Manifast.php";
    public static final String API_REGISTER_DEVICE = "Appypie.php";
}
