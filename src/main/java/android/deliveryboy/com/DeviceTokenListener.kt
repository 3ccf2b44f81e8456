/*
 * Stores the Firebase instance-ID token in Global.deviceToken once it is retrieved, persists it
 * through Global.storeRegistrationId with the application instance as context, and logs it.
 */
package android.deliveryboy.com

import android.deliveryboy.com.utils.DeliveryBoyApplication
import android.deliveryboy.com.utils.Global
import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult

internal object DeviceTokenListener : OnSuccessListener<InstanceIdResult> {
    override fun onSuccess(instanceIdResult: InstanceIdResult) {
        Global.deviceToken = instanceIdResult.getToken()
        Global.storeRegistrationId(DeliveryBoyApplication.getInstance(), Global.deviceToken)
        Log.e("Device:Token", Global.deviceToken)
    }
}
