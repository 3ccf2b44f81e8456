/*
 * Cancels the dialog whose button was pressed; the eight-entry drawer's logout confirmation uses
 * it for Cancel.
 */
package android.deliveryboy.com.activity

import android.content.DialogInterface

 internal object CancelDialogListenerTwo : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }

    }
