/*
 * A PubNub publish callback. On success it logs the returned status under the tag "onResponse:".
 * On error it does nothing, so failed publishes go unreported.
 */
package android.deliveryboy.com.fragments

import android.util.Log

import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus

internal object PublishResultCallback : PNCallback<PNPublishResult> {
    override fun onResponse(result: PNPublishResult?, status: PNStatus) {
        if (status.isError) {
            // something bad happened.

        } else {
            Log.i("onResponse:", status.toString())

        }
    }
}
