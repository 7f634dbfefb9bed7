// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK): on/off switches of the map's own
// controls; no controls are drawn here, so the switches change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
