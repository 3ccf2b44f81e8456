package android.deliveryboy.com.fragments

import android.deliveryboy.com.utils.Global
import android.view.View
import java.util.Locale

class HomeMapFragmentFirstNotificationRunnable(
    private val outer: HomeMapFragmentFirstNotificationData1
) : Runnable {
    override fun run() {
        try {
            // Distance without its unit suffix, the configured unit, and the first six characters of the time
            outer.fragment.firstDisTime?.text = String.format("%s %s / %s", outer.fragment.km.replace("kms","").replace("km",""), Global.units,
                outer.fragment.ept?.text.toString().toLowerCase(Locale.getDefault()).substring(0, 6))
            outer.fragment.firstDisTime?.visibility = View.VISIBLE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
