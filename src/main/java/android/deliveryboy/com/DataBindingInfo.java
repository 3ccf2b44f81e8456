/*
 * Public class with only an empty no-argument constructor and no state.
 */
package android.deliveryboy.com;

@SuppressWarnings("unused")
public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
