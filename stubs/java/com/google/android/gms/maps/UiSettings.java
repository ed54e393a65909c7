// Stand-in for Google Maps' UiSettings. No map is drawn here, so there are no gestures or zoom
// controls to switch.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
