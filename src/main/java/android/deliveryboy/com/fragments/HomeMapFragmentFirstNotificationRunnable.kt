package android.deliveryboy.com.fragments

import android.deliveryboy.com.utils.Global
import android.view.View
import java.util.Locale

internal class HomeMapFragmentFirstNotificationRunnable(
    private val outer: FirstNotificationDataRunnable
) : Runnable {
    override fun run() {
        try {
            // Distance without its unit suffix, the configured unit, and the first six characters of the time
            outer.fragment.firstDisTime?.text = String.format("%s %s / %s", outer.fragment.km.replace("kms","").replace("km",""), Global.units,
                outer.fragment.ept?.text.toString().lowercase(Locale.getDefault()).substring(0, 6))
            outer.fragment.firstDisTime?.visibility = View.VISIBLE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
