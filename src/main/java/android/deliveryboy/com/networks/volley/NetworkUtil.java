package android.deliveryboy.com.networks.volley;

import android.deliveryboy.com.utils.DeliveryBoyApplication;
import android.deliveryboy.com.utils.InternetConnection;

public class NetworkUtil {

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnected() {
        return InternetConnection.isInternetOn(DeliveryBoyApplication.mInstance);
    }
}
