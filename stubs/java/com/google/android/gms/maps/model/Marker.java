// Stand-in for Google Maps' Marker: what was put on the map, read back by a run.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /** The drawable resource of the marker's icon, 0 for the default pin. */
    public int getIconResource() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }
}
