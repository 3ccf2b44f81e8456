/*
 * Context helpers: one shows an alert whose OK button dismisses it, and the other checks whether
 * the app's package name equals one fixed id.
 */
package android.deliveryboy.com.testapp.utils

import android.content.Context

import androidx.appcompat.app.AlertDialog

fun Context.showMessageDialog(title: String = "Info", message: String) {
    val popDialog = AlertDialog.Builder(this)
    popDialog.setTitle(title)
    popDialog.setMessage(message)
    popDialog.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
    popDialog.show()
}

fun Context.isTestFlightApp(): Boolean {
    return this.applicationContext.packageName == "com.app.testpiwikdeliveryboy"
}
