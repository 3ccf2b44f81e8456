package android.deliveryboy.com.networks.volley;

/**
 * Marks the app's Volley requests by the type of their answer.
 */
public interface IRequest<T> {
}
