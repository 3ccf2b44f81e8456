/*
 * Integer ids for data binding variables, which the binding mapper converts back to names.
 */
package android.deliveryboy.com;

public class BR {
  public static final int _all = 0;

  public static final int clickListener = 1;
}
