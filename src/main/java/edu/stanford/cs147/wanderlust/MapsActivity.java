package edu.stanford.cs147.wanderlust;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private String chosenLat;
    private String chosenLng;
    private String destName;
    boolean[] filters;
    /**
     * Must match the count of filter toggles and the digit count in the "style_" raw resource
     * names.
     */
    private static int NUM_FILTERS = 5;
    private int currMapDisplayed;
    private String currMapDisplayedName;
    private boolean currLocationUsed;
    boolean boundaryChecked = true;
    boolean destinationChecked = true;
    boolean safetyChecked = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_maps);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The all-zero id matches the all-false filters set by initializeFilterList, so state and
        // style agree at start.
        currMapDisplayed = getResources().getIdentifier("style_00000", "raw", this.getPackageName());
        currMapDisplayedName = "style_00000";
        initializeButtons();
        initializeFilterList();

        Intent data = getIntent();
        chosenLat = data.getStringExtra("lat");
        chosenLng = data.getStringExtra("lng");
        destName = data.getStringExtra("name");
        currLocationUsed = data.getBooleanExtra("currLocation", false);
        // Missing check extras default to true.
        boundaryChecked =  data.getBooleanExtra("boundaryChecked", true);
        destinationChecked = data.getBooleanExtra("destinationChecked",true);
        safetyChecked = data.getBooleanExtra("safetyChecked",true);

    }

    @Override
    protected void onResume(){
        super.onResume();

        // Only lat, lng, name and safetyChecked are re-read here; currLocation, boundaryChecked
        // and destinationChecked keep their onCreate values.
        Intent data = getIntent();
        chosenLat = data.getStringExtra("lat");
        chosenLng = data.getStringExtra("lng");
        destName = data.getStringExtra("name");

        safetyChecked = data.getBooleanExtra("safetyChecked",true);

    }

    private void initializeFilterList() {
        filters = new boolean[NUM_FILTERS];
        for (int i = 0; i < NUM_FILTERS; i++) {
            filters[i] = false;
        }
    }

    // Builds the style id as one bit per filter, e.g. "10100"
    private String getMapId() {
        // Character i mirrors filters[i], so the string always has NUM_FILTERS digits in handler
        // order: shopping, neighborhood, food, unsafe, tourist.
        String bitString = "";
        for (int i = 0; i < NUM_FILTERS; i++) {
            if (filters[i]) {
                bitString += "1";
            }
            else {
                bitString += "0";
            }
        }
        return bitString;
    }

    /**
     * Records the requested name and id before loading, so they change even when the load fails.
     * An unknown name makes getIdentifier return 0, and loading id 0 throws the NotFoundException
     * caught below. Before the map is ready, onMapReady loads the recorded id.
     */
    private void switchToMap(String id) {
        String file = "style_" + id;
        System.out.println("Switching to map " + file);
        currMapDisplayedName = file;
        int fileId = getResources().getIdentifier(file, "raw", this.getPackageName());
        currMapDisplayed = fileId;
        if (mMap == null) {
            return;
        }
        try {
            boolean success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, fileId));

            if (!success) {
                System.err.println("Style parsing failed.");
            }

        }
        catch (Resources.NotFoundException e) {
            System.err.println("Can't find style. Error: " + e);
        }
    }

    /*
    This function clears all text from the filter buttons
    * */
    private void initializeButtons() {
        ToggleButton shopping = (ToggleButton) findViewById(R.id.shopping);
        ToggleButton neighborhood = (ToggleButton) findViewById(R.id.neighborhood);
        ToggleButton food = (ToggleButton) findViewById(R.id.food);
        ToggleButton unsafe = (ToggleButton) findViewById(R.id.unsafe);
        ToggleButton tourist = (ToggleButton) findViewById(R.id.tourist);
        shopping.setText("");
        shopping.setTextOn("");
        shopping.setTextOff("");
        neighborhood.setText("");
        neighborhood.setTextOn("");
        neighborhood.setTextOff("");
        food.setText("");
        food.setTextOn("");
        food.setTextOff("");
        unsafe.setText("");
        unsafe.setTextOn("");
        unsafe.setTextOff("");
        tourist.setText("");
        tourist.setTextOn("");
        tourist.setTextOff("");

    }
    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Applies the default style, adds the destination and/or current location markers
     * and moves the camera to them.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        try {
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, currMapDisplayed));
            if (!success) {
                System.err.println("Style parsing failed.");
            }
        }
        catch (Resources.NotFoundException e) {
            System.err.println("Can't find style. Error: " + e);
        }

        // Add a marker at the chosen destination
        if (chosenLat != null && chosenLng != null && !currLocationUsed) {
            // Float.parseFloat throws NumberFormatException on a non-numeric extra.
            LatLng chosenLocation = new LatLng(Float.parseFloat(chosenLat), Float.parseFloat(chosenLng));
            BitmapDescriptor iconStar = BitmapDescriptorFactory.fromResource(R.drawable.star_glowldpi);
            mMap.addMarker(new MarkerOptions().position(chosenLocation).title(destName).icon(iconStar));
            // Centering and zoom are two separate updates; the zoom keeps the new center.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(chosenLocation));
            mMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));

            // fixed current location marker
            LatLng curLocation = new LatLng(37.4275016784668, -122.1697006225586);
            BitmapDescriptor iconCurrLocation = BitmapDescriptorFactory.fromResource(R.drawable.current_location_ldpi);
            mMap.addMarker(new MarkerOptions().position(curLocation).title("You are here").icon(iconCurrLocation));

        }// add another marker if intent extra was sent from the current location button
        else if(chosenLat != null && chosenLng != null && currLocationUsed) {
            LatLng curLocation = new LatLng(Float.parseFloat(chosenLat), Float.parseFloat(chosenLng));
            BitmapDescriptor iconCurrLocation = BitmapDescriptorFactory.fromResource(R.drawable.current_location_ldpi);
            mMap.addMarker(new MarkerOptions().position(curLocation).title("You are here").icon(iconCurrLocation));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(curLocation));
            mMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
        }



        // The permission check below only logs; it enables nothing.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("MY LOCATION ENABLED");
        }
        else {
            System.out.println("MY NOT LOCATION ENABLED");
        }
    }


    /**
     * Each toggle flips one filter index and reloads the style named by the new bit string.
     */
    public void toggleShoppingFilter(View view) {
        // Code here executes on main thread after user presses button
        filters[0] = !filters[0];
        switchToMap(getMapId());
    }

    public void toggleNeighborhoodFilter(View view) {
        // Code here executes on main thread after user presses button
        filters[1] = !filters[1];
        switchToMap(getMapId());
    }

    public void toggleFoodFilter(View view) {
        // Code here executes on main thread after user presses button
        filters[2] = !filters[2];
        switchToMap(getMapId());
    }

    public void toggleUnsafeFilter(View view) {
        // Code here executes on main thread after user presses button
        filters[3] = !filters[3];
        switchToMap(getMapId());
    }

    public void toggleTouristFilter(View view) {
        // Code here executes on main thread after user presses button
        filters[4] = !filters[4];
        switchToMap(getMapId());
    }

    /**
     * Passes the same extra keys that onCreate reads, plus the current style and zoom, so the draw
     * page can show the same map.
     */
    public void toDrawPage(View view) {
        // Code here executes on main thread after user presses button
        Intent intent = new Intent(this, DrawPage.class);
        intent.putExtra("lat", chosenLat);
        intent.putExtra("lng", chosenLng);
        System.out.println("!!!!!!! location passed to Draw Page: (" + chosenLat + ", " + chosenLng + ")");
        intent.putExtra("name", destName);
        intent.putExtra("currLocation", currLocationUsed);
        intent.putExtra("mapId", currMapDisplayed);
        intent.putExtra("mapName", currMapDisplayedName);
        // Reads the live camera, so this needs onMapReady to have set mMap.
        intent.putExtra("prevZoomLevel", mMap.getCameraPosition().zoom);
        intent.putExtra("boundaryChecked", boundaryChecked);
        intent.putExtra("destinationChecked", destinationChecked);
        intent.putExtra("safetyChecked", safetyChecked);
        System.out.println("boundaryChecked in Maps Page? " + boundaryChecked);
        startActivity(intent);
    }

}
