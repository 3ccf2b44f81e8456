/*
 * Request entry points: a JSON-body POST, a form-parameter POST, a string request with the
 * caller's method, and a POST that sends its map as headers. Each takes a callback tag and a cache
 * flag.
 */
package android.deliveryboy.com.networks.volley.http;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public interface HttpRestApi {
    public void makeJsonHttpPostRequest(String rsource, JSONObject params, String reqTag, boolean cache);

    public void makeStringHttpPostRequest(String rsource, Map<String, String> params, String reqTag, boolean cache);

    void makeHttpGetRequest(int method, String rsource, String reqTag, boolean cache);

    void makeDeviceTokenRequest(String rsource, HashMap<String, String> headerParams, String reqTag, boolean cache);
}
