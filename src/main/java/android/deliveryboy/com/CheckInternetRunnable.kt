/*
 * Gates startup on connectivity for the splash screen: when offline it shows a dialog whose OK
 * button finishes the activity, and when online it calls getGlobalUrl to continue.
 */
package android.deliveryboy.com

import android.app.AlertDialog
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.InternetConnection

internal class CheckInternetRunnable(private val activity: SplashActivity) : Runnable {
    override fun run() {
        if (!InternetConnection.isInternetOn(activity)) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(Global.appName)
            builder.setMessage(Global.pageLanguageSetting.optString("Internet_Connectivity_Is_Not_Available"))
            // Finishing the activity here ends the splash screen, so startup does not go on.
            builder.setPositiveButton(Global.OK) { dialogInterface, i -> activity.finish() }
            builder.show()
        } else {
            activity.getGlobalUrl()
        }
    }
}
