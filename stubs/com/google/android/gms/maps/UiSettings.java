// Stand-in for Google Maps' UiSettings: which gestures the map answers to.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomGesturesEnabled = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
