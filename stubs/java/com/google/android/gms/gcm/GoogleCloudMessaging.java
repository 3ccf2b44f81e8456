// Stand-in for Play services' GoogleCloudMessaging: the app only declares a field of this type.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    private GoogleCloudMessaging() {
    }
}
