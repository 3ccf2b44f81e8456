/*
 * Cancels the dialog whose button was pressed; the nine-entry drawer's logout confirmation uses it
 * for Cancel.
 */
package android.deliveryboy.com.activity

import android.content.DialogInterface

 internal object CancelDialogListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }

    }
