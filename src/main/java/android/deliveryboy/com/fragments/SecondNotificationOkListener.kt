/*
 * An OK handler for a dialog that sets the shared Global.orderStatus to "4". It then calls
 * iamonthewaytodropLay on the callback's fragment, with the status already updated.
 */
package android.deliveryboy.com.fragments

import android.content.DialogInterface
import android.deliveryboy.com.utils.Global

internal class SecondNotificationOkListener(private val callBack: SecondNotificationApiCallback) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        Global.orderStatus = "4"
        callBack.fragment.iamonthewaytodropLay()
    }
}
