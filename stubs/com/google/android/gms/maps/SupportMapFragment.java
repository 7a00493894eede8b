// Stand-in for the Google Maps SDK (see README): a plain view where the map would be drawn.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(232, 228, 216));
        return view;
    }

    /**
     * Hands the fragment's one map to the callback on the main thread once the current lifecycle
     * step is over, as a device does.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // There is no main-thread check here, while the SDK throws IllegalStateException when
        // getMapAsync is called off the main thread.
        if (map == null) {
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
