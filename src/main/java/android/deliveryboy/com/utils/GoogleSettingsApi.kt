/*
 * On construction, builds a GoogleApiClient for location services, stores it in
 * Global.mGoogleApiClient, starts connecting, and asks the settings API whether high-accuracy
 * location is available. The settings result and the connection callbacks are only printed, and no
 * resolution dialog is ever started. ctx must be non-null, because a null context leaves the
 * global client null and the `!!` that follows throws NullPointerException.
 */
package android.deliveryboy.com.utils

import android.content.Context
import android.os.Bundle

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes

class GoogleSettingsApi(ctx: Context?) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    init {

        Global.mGoogleApiClient = if(ctx !=null) GoogleApiClient.Builder(ctx)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
        else null

        // The settings check below uses this same global client, so it depends on the connect
        // started here.
        Global.mGoogleApiClient!!.connect()
        val locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // This second request is identical to the first, so the check asks for the same
        // high-accuracy setting twice.
        val locationRequest2 = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.addLocationRequest(locationRequest2);

        val result =
                LocationServices.SettingsApi.checkLocationSettings(Global.mGoogleApiClient, builder.build())

        // Only these three status codes are logged, and any other status passes silently.
        result.setResultCallback {
            val status = it.status
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> println("SUCCESS")
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> println("LocationSettingsStatusCodes.RESOLUTION_REQUIRED")
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> println("SETTINGS_CHANGE_UNAVAILABLE")
            }
        }
    }

    /**
     * The connection callbacks only print to stdout, so a failed or suspended connection does not
     * retry or notify the caller.
     */
    override fun onConnected(bundle: Bundle?) {
        println("Bundle $bundle")
    }

    override fun onConnectionSuspended(cause: Int) {
        println("onConnectionSuspended $cause")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        println("ConnectionResult $connectionResult")
    }

}
