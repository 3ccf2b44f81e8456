/*
 * Shows one progress dialog at a time through a single shared instance; hideProgress dismisses the
 * dialog and drops it, so the next showProgress builds a fresh one.
 */
package android.deliveryboy.com.testapp.utils

import android.app.Dialog
import android.content.Context
import android.deliveryboy.com.utils.DProgressDialog
import android.deliveryboy.com.utils.Global

/**
 * The one progress dialog of the tester screens.
 */
class ProgressDialogUtils private constructor() {

    private var dialog: Dialog? = null

    fun showProgress(context: Context, cancelable: Boolean) {
        // A dialog the user cancelled is no longer showing, so a new one replaces it.
        if (dialog?.isShowing == true) return
        dialog = DProgressDialog.progressDialog(context, Global.loaderMsg).apply {
            setCancelable(cancelable)
            show()
        }
    }

    fun hideProgress() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        private val instance = ProgressDialogUtils()

        fun getInstance(): ProgressDialogUtils = instance
    }
}
