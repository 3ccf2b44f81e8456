/*
 * Key names under which server JSON responses carry their data, code, result, status and message
 * fields.
 */
package android.deliveryboy.com.networks.volley;

public class DataKey {
    public static final String JSON_RESPONSE_DATA_KEY = "data";
    public static final String JSON_RESPONSE_CODE_KEY = "code";
    public static final String JSON_RESPONSE_RESULT_KEY = "result";
    public static final String JSON_RESPONSE_STATUS_KEY = "status";
    public static final String JSON_RESPONSE_MESSAGE_KEY = "msg";
}
