package android.deliveryboy.com.utils;

public class Constant {
    /**
     * Broadcast sent when a new order arrives while the app is in front.
     */
    public static final String NEW_ORDER_RECEIVED = "android.deliveryboy.com.NEW_ORDER_RECEIVED";
}
