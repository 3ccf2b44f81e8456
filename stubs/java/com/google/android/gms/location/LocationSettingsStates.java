// Stand-in for Play services' LocationSettingsStates: the app reads nothing from it.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    LocationSettingsStates() {
    }

    public static LocationSettingsStates fromIntent(Intent intent) {
        return new LocationSettingsStates();
    }
}
