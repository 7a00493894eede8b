// Stand-in for the Google Maps SDK (see README): the app's map runs on this, not on Play services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
