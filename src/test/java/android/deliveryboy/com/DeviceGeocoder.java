/*
 * A Robolectric shadow of Geocoder. getFromLocation returns one address whose line reads Near
 * followed by the coordinates to five decimals. getFromLocationName reads that text back, or else
 * looks the name up among the pickup and drop addresses in the backend's orders file.
 */
package android.deliveryboy.com;

import android.location.Address;
import android.location.Geocoder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder, which Robolectric's host lacks: it names a position by its coordinates,
 * and finds the position again from such a name or from a street address of the stand-in
 * backend's orders.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /**
     * Captures the two signed decimals that getFromLocation writes into its address line.
     */
    private static final Pattern NAME = Pattern.compile("Near (-?[0-9.]+), (-?[0-9.]+)");

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.US);
        // Locale.US keeps a dot as the decimal mark so that NAME can parse the text back; for
        // example, 40.7411, -73.9897 becomes Near 40.74110, -73.98970.
        address.setAddressLine(0, String.format(Locale.US, "Near %.5f, %.5f", latitude, longitude));
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return new ArrayList<>(Collections.singletonList(address));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws Exception {
        Matcher name = NAME.matcher(locationName);
        if (name.find()) {
            return getFromLocation(Double.parseDouble(name.group(1)), Double.parseDouble(name.group(2)), maxResults);
        }
        // The path is relative to the working directory, and the file is read on every call. Each
        // order must hold pickup and drop objects with address, lat and lng, or the JSON getters
        // throw.
        JSONArray orders = new JSONArray(new String(
                Files.readAllBytes(Paths.get("stubs/backend/data/orders.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < orders.length(); i++) {
            for (String end : new String[] {"pickup", "drop"}) {
                JSONObject place = orders.getJSONObject(i).getJSONObject(end);
                if (place.getString("address").equals(locationName)) {
                    return getFromLocation(place.getDouble("lat"), place.getDouble("lng"), maxResults);
                }
            }
        }
        // When nothing matches, the result is an empty list, not null.
        return new ArrayList<>();
    }
}
