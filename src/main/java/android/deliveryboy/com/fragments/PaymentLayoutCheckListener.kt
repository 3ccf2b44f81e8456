/*
 * A checked-change listener with an empty body, so toggling the button changes nothing beyond its
 * own checked state.
 */
package android.deliveryboy.com.fragments

import android.widget.CompoundButton

internal object PaymentLayoutCheckListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {}
}
