// Stand-in for the Google Maps SDK (see README): a marker on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.title = options.title;
        this.icon = options.icon;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        map.remove(this);
    }

    public String getTitle() {
        return title;
    }

    /** The drawable resource shown, read by the tests in place of the rendered map. */
    public int getIconResource() {
        return icon.resourceId;
    }
}
