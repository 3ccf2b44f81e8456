package android.deliveryboy.com.utils;

/**
 * Type of a field in old_code/RegisterOld that nothing sets or calls; it has no members.
 */
public class ImageLoader {
}
