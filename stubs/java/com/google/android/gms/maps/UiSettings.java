// Stand-in for Play services' UiSettings: the map controls turned on or off.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Every flag starts false here, though the real map starts with the compass and scroll
     * gestures on.
     */
    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled;
    private boolean compassEnabled;
    private boolean scrollGesturesEnabled;

    UiSettings() {
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
