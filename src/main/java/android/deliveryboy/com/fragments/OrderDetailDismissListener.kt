/*
 * A dialog button listener with an empty body, so pressing the button only triggers the dialog's
 * default dismissal.
 */
package android.deliveryboy.com.fragments

import android.content.DialogInterface

internal object OrderDetailDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
