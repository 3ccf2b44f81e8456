package android.deliveryboy.com.utils;

/**
 * Answer of one server call. Both methods run on the main thread: success gets the raw reply body,
 * failure a text that names the exception (callers look for "ConnectException").
 */
public interface ApiCallback<T> {
    void success(T result);

    void failure(String error);
}
