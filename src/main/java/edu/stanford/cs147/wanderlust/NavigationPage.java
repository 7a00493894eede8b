/*
 * Shows a map with a compass arrow pointing to a destination, and plays scripted walks that raise
 * out-of-bounds, arrival and unsafe-area alerts. onCreate reads the position, target, boundary
 * polygon, filter string and alert settings from the launching intent. onMapReady then styles the
 * map from the filter flags, places markers and tints everything outside the boundary. Orientation
 * sensor events turn the compass between onResume and onPause. Each simulation animates the
 * location marker and posts a delayed arrival step that shows action buttons and may sound an
 * alert; those buttons stop the sound, and endSimulation walks the marker back.
 */
package edu.stanford.cs147.wanderlust;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Property;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class NavigationPage extends FragmentActivity implements SensorEventListener, OnMapReadyCallback {
    private SensorManager mSensorManager;
    private ImageView image;
    private TextView timeToDestination;

    private ImageView guideBackButton;
    private ImageView ignoreButton;
    private ImageView endTripButton;
    private ImageView turnFilterButton;
    private ImageView okayButton;

    //record the compass picture angle turned
    private float currentDegree = 0f;
    /**
     * Simulated current position, seeded from the intent; the simulations move only the marker,
     * never this value, so endSimulation walks back to it.
     */
    private Location location = new Location("A");
    /**
     * Point the compass aims at; it stays at latitude and longitude 0 when the intent carries no
     * destination.
     */
    private Location target = new Location("B");
    /**
     * When false, onCreate hides the compass and travel time, and onMapReady adds no destination
     * marker.
     */
    private boolean setDestination = false;
    private String destName = "";

    /**
     * Built once in onCreate from the starting position and the current time; its declination
     * corrects every sensor heading.
     */
    GeomagneticField geoField;
    /**
     * Vertices of the boundary polygon from the intent, read by both drawWanderBoundary and
     * boundaryContains.
     */
    private ArrayList<LatLng> mLatlngs = null;
    private GoogleMap mMap;
    private TextView statusMessage;
    private PolygonOptions mPolygonOptions;

    /**
     * Zoom restored in onMapReady and onResume; defaults to 15 when the intent has none.
     */
    float prevZoomLevel = 0;
    /**
     * setToggles reads the five characters after the first underscore as filter flags, one per
     * toggle.
     */
    private String mapFileName;
    /**
     * Not used for display here; goToSettings passes it on unchanged.
     */
    private int mapId;

    /**
     * Set by findPointOutOfBounds and read by guideBack as the point the user wandered to.
     */
    LatLng outOfBoundsLocation = null;
    /**
     * The current-location marker, created in onMapReady and moved by every simulation walk.
     */
    private Marker marker;
    /**
     * Set only by the out-of-bounds simulation; onResume uses it to end a walk left running.
     */
    boolean inSimulation = false;
    boolean inDestSimulation = false;
    /**
     * endSimulation does not reset this, so hideActionButtons keeps acting on the last launched
     * simulation's buttons.
     */
    private int simulationNum = 0; //0 for no sim, 1 for oob, 2 for destination, 3 for unsafe area
    /** The running simulation's arrival, which endSimulation cancels. */
    private Runnable arrival;

    /**
     * Number of filter toggles, and the length of both the filters array and the bit string
     * getMapId builds.
     */
    private static int NUM_FILTERS = 5;

    /**
     * One flag per toggle, in the order shopping, neighborhood, food, unsafe, tourist; getMapId
     * turns it into a style name suffix.
     */
    boolean[] filters;

    /**
     * Holds the last alert played so an action button can stop it. It is assigned only when an
     * alert sounds, so each stop is guarded by the setting that allowed that sound, and by the
     * ringtone itself, which stays null on a device without that default sound.
     */
    private Ringtone ringtone;
    /**
     * The three alert settings from the intent; each gates one simulation's sound and the matching
     * stop in an action button, and onResume reads them again.
     */
    boolean boundaryChecked = true;
    boolean destinationChecked = true;
    boolean safetyChecked = true;

    /**
     * getMapAsync only requests the map, and mMap stays null until onMapReady runs, so nothing
     * here may use it. initializeFilterList must come before setToggles, which writes into the
     * array it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_page);
        image = (ImageView) findViewById(R.id.imageViewCompass);
        // initialize your android device sensor capabilities
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        Intent intent = getIntent();
        location.setLatitude(intent.getFloatExtra("curr_lat", 37.4275f)); //Main Quad lat = 37.4275; lng = -122.1697
        location.setLongitude(intent.getFloatExtra("curr_lng", -122.1697f));

        // Declination depends on place and date; altitude is 0 here because only latitude and
        // longitude were set.
        geoField = new GeomagneticField(
                Double.valueOf(location.getLatitude()).floatValue(),
                Double.valueOf(location.getLongitude()).floatValue(),
                Double.valueOf(location.getAltitude()).floatValue(), System.currentTimeMillis());

        target.setLatitude(intent.getFloatExtra("dest_lat", 0.0f));
        target.setLongitude(intent.getFloatExtra("dest_lng", 0.0f));

        setDestination = intent.getBooleanExtra("setDestination", false);
        destName = intent.getStringExtra("destName");

        mapId = intent.getIntExtra("mapId", 0);
        mapFileName = intent.getStringExtra("mapName");
        // May be null when the intent has no polygon; drawWanderBoundary checks for that before
        // drawing.
        mLatlngs = intent.getParcelableArrayListExtra("polygon");

        prevZoomLevel = intent.getFloatExtra("zoomLevel", 15.0f);

        statusMessage = findViewById(R.id.status_message);
        timeToDestination = findViewById(R.id.timeToDestination);

        // Without a destination the compass and travel time have nothing to show, so both are
        // hidden and a blank deck image is used.
        if (!setDestination) {
            image.setVisibility(View.GONE);
            timeToDestination.setVisibility(View.GONE);
            ImageView nav_deck = findViewById(R.id.nav_deck);
            nav_deck.setImageResource(R.drawable.deck_bigger_blankldpi);
        }

        boundaryChecked = intent.getBooleanExtra("boundaryChecked", true);
        destinationChecked = intent.getBooleanExtra("destinationChecked", true);
        safetyChecked = intent.getBooleanExtra("safetyChecked", true);

        initializeButtons();
        initializeFilterList();
        setToggles(); //from mapFileName
    }

    /**
     * Each '1' among the five characters after the first underscore toggles its button and sets
     * the flag at the same position. Example: "map_01001" starts reading at index 4, so
     * neighborhood (index 5) and tourist (index 8) turn on and filters becomes {false, true,
     * false, false, true}. With no underscore, indexOf gives -1 and reading starts at 0; fewer
     * than five characters after the start makes charAt throw.
     */
    private void setToggles() {
        int mapIdIndex = mapFileName.indexOf("_") + 1;
        for (int i = mapIdIndex; i < NUM_FILTERS + mapIdIndex; i++) {
            if (mapFileName.charAt(i) == '1') {
                if (i == mapIdIndex) {
                    ToggleButton shopping = findViewById(R.id.shopping);
                    shopping.toggle();
                } else if (i == mapIdIndex + 1) {
                    ToggleButton neighborhood = findViewById(R.id.neighborhood);
                    neighborhood.toggle();
                } else if (i == mapIdIndex + 2) {
                    ToggleButton food = findViewById(R.id.food);
                    food.toggle();
                } else if (i == mapIdIndex + 3) {
                    ToggleButton unsafe = findViewById(R.id.unsafe);
                    unsafe.toggle();
                } else {
                    ToggleButton tourist = findViewById(R.id.tourist);
                    tourist.toggle();
                }
                // Subtracting the start index maps a character position back to filter index 0 to
                // 4.
                filters[i-mapIdIndex] = true;
            }
        }
    }

    /**
     * Creates every flag off; it replaces the array, so calling it after setToggles would lose the
     * toggled state.
     */
    private void initializeFilterList() {
        //shopping, neighborhood, food, unsafe, tourist
        filters = new boolean[NUM_FILTERS];
        for (int i = 0; i < NUM_FILTERS; i++) {
            filters[i] = false;
        }
    }

    /**
     * Emits '1' or '0' per flag in array order, so shopping and food on give "10100"; this is the
     * same layout setToggles reads and the suffix of the style resource name.
     */
    private String getMapId() {
        String bitString = "";
        for (int i = 0; i < NUM_FILTERS; i++) {
            if (filters[i])
                bitString += "1";
            else
                bitString += "0";
        }
        return bitString;
    }

    private void switchToMap(String id) {
        String file = "style_"+id;
        System.out.println("Switching to map " + file);
        // getIdentifier returns 0 when no raw resource has this name; the catch below reports a
        // style that cannot be loaded.
        int fileId = getResources().getIdentifier(file,
                "raw", this.getPackageName());
        // Before the map is ready, onMapReady loads the style of the filters as they then stand.
        if (mMap == null) {
            return;
        }
        try {
            // Customise the styling of the base map using a JSON object.
            boolean success = mMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, fileId));

            // setMapStyle returns false when the style JSON cannot be parsed.
            if (!success) {
                System.err.println("Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            System.err.println("Can't find style. Error: " + e);
        }
    }

    /**
     * Blanks each filter toggle's text in every state, so no on or off label is drawn over the
     * button.
     */
    private void initializeButtons() {
        ToggleButton shopping = findViewById(R.id.shopping);
        ToggleButton neighborhood = findViewById(R.id.neighborhood);
        ToggleButton food = findViewById(R.id.food);
        ToggleButton unsafe = findViewById(R.id.unsafe);
        ToggleButton tourist = findViewById(R.id.tourist);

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
     * Orientation events are registered at game rate and removed in onPause, so the compass turns
     * only while the page is shown. The camera reset needs mMap, which is null until onMapReady.
     * For an out-of-bounds walk still marked running, performClick fires the end button's click
     * handler to bring the marker back. The alert settings are then read again from the intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);
        if (location != null && mMap != null) {
            LatLng currLocation = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLng(currLocation));
            mMap.moveCamera(CameraUpdateFactory.zoomTo(prevZoomLevel));
        }
        if (inSimulation) {
            Button endSimulation = findViewById(R.id.endSimulationButton);
            endSimulation.performClick();
        }

        Intent intent = getIntent();
        boundaryChecked = intent.getBooleanExtra("boundaryChecked", true);
        destinationChecked = intent.getBooleanExtra("destinationChecked", true);
        safetyChecked = intent.getBooleanExtra("safetyChecked", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Turns the device heading into the angle between the phone's facing and the destination and
     * rotates the compass image by it. Example: heading 90, declination 0 and bearing 45 give 45 -
     * 90 = -45, negated to 45, kept at 45 by normalizeDegree, and the image rotates to -45.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // get the angle around the z-axis rotated
        float degree = Math.round(event.values[0]);

        // adjust the heading by adding magnetic declination to true north
        degree += geoField.getDeclination();

        // bearing from the current location to the target
        float bearing = location.bearingTo(target);

        // calculate the angle b/w the bearing to target and the bearing around the z axis of the phone
        degree = bearing - degree;

        // convert -ve angles into +ve measures
        degree *= -1;
        degree = normalizeDegree(degree);

        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // A short turn with fillAfter holds the image at its end angle between events; the next
        // animation starts from currentDegree.
        ra.setDuration(120);
        ra.setFillAfter(true);

        image.startAnimation(ra);

        currentDegree = -degree;
    }

    /**
     * Returns 0 to 180 unchanged and otherwise adds 360, so -90 becomes 270.
     */
    private float normalizeDegree(float degree) {
        if (degree >= 0f && degree <= 180f) {
            return degree;
        } else {
            return (180 + (180 + degree));
        }
    }

    /**
     * From here on mMap is set, so switchToMap and onResume can use it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The first style is the filters' own: the one mapId names, unless a toggle was tapped
        // before the map was ready.
        try {
            // Customise the styling of the base map using a JSON object.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, getResources().getIdentifier("style_" + getMapId(), "raw", getPackageName())));

            if (!success) {
                System.err.println("Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            System.err.println("Can't find style. Error: " + e);
        }

        //Set current location displayed on map
        LatLng currLocation = new LatLng(location.getLatitude(), location.getLongitude());
        BitmapDescriptor currLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.current_location_ldpi);
        // Kept in a field so the simulations can move this marker.
        marker = mMap.addMarker(new MarkerOptions().position(currLocation).title("You are here").icon(currLocationIcon));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currLocation));
        // Zoom is applied after centering; goToSettings forwards the current zoom so the same view
        // can be rebuilt from the intent.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(prevZoomLevel));
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        //Display destination image
        if (setDestination) {
            LatLng dest = new LatLng(target.getLatitude(), target.getLongitude());
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.star_glowldpi);
            mMap.addMarker(new MarkerOptions().position(dest).title(destName).icon(icon));
        }

        drawWanderBoundary();
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currLocation));
    }

    /**
     * Draws the boundary as a purple stroked outline, then a near-world polygon with the boundary
     * cut out as a hole, which tints everything outside it. Does nothing when no polygon was
     * passed.
     */
    private void drawWanderBoundary() {
        if (mLatlngs != null && mLatlngs.size() > 0) {
            mPolygonOptions = new PolygonOptions();
            mPolygonOptions.strokeColor(Color.parseColor("#a9288d"));
            mPolygonOptions.strokeWidth(13);
            mPolygonOptions.addAll(mLatlngs);
            mMap.addPolygon(mPolygonOptions);
            mMap.addPolygon(createPolygonWithHole(this));
        }
    }

    /**
     * A ring stopping at 89.99 latitude and 179.99 longitude, split at 0 on each side; the last
     * point repeats the first to close it.
     */
    private static List<LatLng> createOuterBounds() {
        return new ArrayList<LatLng>() {{
            add(new LatLng(89.99f, -179.99f));
            add(new LatLng(0.0f, -179.99f));
            add(new LatLng(-89.99f, -179.99f));
            add(new LatLng(-89.99f, 0.0f));
            add(new LatLng(-89.99f, 179.99f));
            add(new LatLng(0.0f, 179.99f));
            add(new LatLng(89.99f, 179.99f));
            add(new LatLng(89.99f, 0.0f));
            add(new LatLng(89.99f, -179.99f));
        }};
    }

    /**
     * Fills the world ring with the transparentblack color and removes mLatlngs as a hole; stroke
     * width 0 draws no outline, so only the boundary's own stroke marks the edge.
     */
    PolygonOptions createPolygonWithHole(Context context){
        return new PolygonOptions()
                .fillColor(ContextCompat.getColor(context, R.color.transparentblack))
                .addAll(createOuterBounds())
                .addHole(mLatlngs)

                .strokeWidth(0);
    }

    /**
     * Flips the shopping flag (index 0) and restyles from the new bit string; before onMapReady,
     * switchToMap returns and onMapReady later loads that same string.
     */
    public void toggleShoppingFilter(View v) {
        filters[0] = !filters[0];
        switchToMap(getMapId());
    }

    /**
     * Flips index 1 of the bit string and restyles.
     */
    public void toggleNeighborhoodFilter(View v) {
        filters[1] = !filters[1];
        switchToMap(getMapId());
    }

    /**
     * Flips index 2 of the bit string and restyles.
     */
    public void toggleFoodFilter(View v) {
        filters[2] = !filters[2];
        switchToMap(getMapId());
    }

    /**
     * Flips index 3, the flag launchUnsafeSimulation checks before offering turnFilter.
     */
    public void toggleUnsafeFilter(View v) {
        filters[3] = !filters[3];
        switchToMap(getMapId());
    }

    /**
     * Flips index 4 of the bit string and restyles.
     */
    public void toggleTouristFilter(View v) {
        filters[4] = !filters[4];
        switchToMap(getMapId());
    }

    /**
     * Walks the marker east to the first point outside the boundary over three seconds. The action
     * buttons are looked up here because hideActionButtons later hides them when simulationNum is
     * 1.
     */
    public void launchOutOfBoundsSimulation(View view) {
        inSimulation = true;
        simulationNum = 1;

        // findPointOutOfBounds also stores the point in outOfBoundsLocation for guideBack.
        final LatLng outOfBounds = findPointOutOfBounds(location);
        guideBackButton = findViewById(R.id.guideback_button);
        ignoreButton = findViewById(R.id.ignore_button);
        int animationTime = 3000;
        hideSimulationButtons();
        simulateWalkingTo(outOfBounds, animationTime);

        // Stored in arrival so endSimulation can drop it if the walk is ended early; the delay
        // equals the walk time, so the alert shows as the marker lands.
        guideBackButton.postDelayed(arrival = new Runnable() {
            @Override
            public void run() {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(outOfBounds));
                guideBackButton.setVisibility(View.VISIBLE);
                ignoreButton.setVisibility(View.VISIBLE);
                statusMessage.setText("ALERT: You are out of bounds!");
                timeToDestination.setText("43 min");
                // Plays the alarm tone only when the boundary setting is on, the same condition
                // guideBack and ignore test before stopping it.
                if (boundaryChecked) {
                    playAlertSound(true);
                }
            }
        }, animationTime);
    }

    /**
     * Walks the marker to the destination; unlike the out-of-bounds walk, the end-simulation
     * button shows at once.
     */
    public void launchReachDestSimulation(View view) {
        inDestSimulation = true;
        simulationNum = 2;
        final LatLng destination = new LatLng(target.getLatitude(), target.getLongitude());
        int animationTime = 3000;
        Button destSimulationButton = findViewById(R.id.destSimulationButton);
        hideSimulationButtons();
        endTripButton = findViewById(R.id.endtrip_button);
        showEndSimulationButton();

        simulateWalkingTo(destination, animationTime);
        destSimulationButton.postDelayed(arrival = new Runnable() {
            @Override
            public void run() {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(destination));
                endTripButton.setVisibility(View.VISIBLE);
                statusMessage.setText("You've reached your destination");
                timeToDestination.setText("0 min");
                // Arrival uses the notification sound rather than the alarm.
                if (destinationChecked) {
                    playAlertSound(false);
                }
            }
        }, animationTime);
    }

    /**
     * Walks the marker to a fixed point unrelated to the boundary and raises the unsafe-area alert
     * after three seconds.
     */
    public void launchUnsafeSimulation(View view) {
        inDestSimulation = true;
        simulationNum = 3;
        final LatLng unsafe_location = new LatLng(37.588141, -122.376448);
        int animationTime = 3000;
        turnFilterButton = findViewById(R.id.turnfilterButton);
        okayButton = findViewById(R.id.okayButton);
        hideSimulationButtons();
        showEndSimulationButton();

        simulateWalkingTo(unsafe_location, animationTime);
        Button destSimulationButton = findViewById(R.id.destSimulationButton);
        destSimulationButton.postDelayed(arrival = new Runnable() {
            @Override
            public void run() {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(unsafe_location));
                // The turn-on-filter choice is offered only while the unsafe flag (index 3) is
                // off.
                if (!filters[3]) {
                    turnFilterButton.setVisibility(View.VISIBLE);
                }
                okayButton.setVisibility(View.VISIBLE);
                statusMessage.setText("Entered unsafe (low light) area");
                timeToDestination.setText("43 min");
                if (safetyChecked) {
                    playAlertSound(false);
                }
            }
        }, animationTime);
    }

    /**
     * True selects the default alarm sound, false the default notification sound; either way the
     * ringtone is kept for the action buttons to stop. Any exception is printed and swallowed, so
     * a missing sound never halts the simulation.
     */
    private void playAlertSound(boolean shouldPlayAlarm){
        try {
            if (shouldPlayAlarm) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                ringtone.play();
            } else {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LatLng findPointOutOfBounds(Location currLocation) {
        // Find a point out of the boundary by going east (incrementing the longitude)
        // until the point is no longer inside the boundary.
        Location loc = new Location("");
        loc.setLatitude(currLocation.getLatitude());
        loc.setLongitude(currLocation.getLongitude());

        // Each step is 0.0001 degrees of longitude, about 11 m at the equator and less toward the
        // poles. The first rejected step is returned, so the point lies just past the boundary
        // edge east of the start; a start already outside is returned as is.
        double longitude = loc.getLongitude();
        while(boundaryContains(loc)) {
            longitude += 0.0001;
            loc.setLongitude(longitude);
        }
        LatLng outOfBounds = new LatLng(loc.getLatitude(), longitude);
        outOfBoundsLocation = outOfBounds;
        return outOfBounds;
    }

    /**
     * Moves the shared location marker, so onMapReady must have created it.
     */
    private void simulateWalkingTo(LatLng position, int animationTime) {
        animateMarkerToICS(marker, position, new LatLngInterpolator.Spherical(), animationTime);
    }

    // Ray casting test of whether the location lies inside the boundary polygon
    public synchronized boolean boundaryContains(Location location) {

        boolean isInside = false;                 // if ray intersects with odd number of edges, point in polygon, and vice-versa

        // An empty polygon contains nothing, so false is returned.
        if (mLatlngs.size() > 0) {

            // Starting from the last vertex makes the first edge the closing one, from the last
            // vertex back to the first.
            LatLng lastPoint = mLatlngs.get(mLatlngs.size() - 1);     // start with last point on path

            double x = location.getLongitude();

            for (LatLng point : mLatlngs) {

                double x1 = lastPoint.longitude;
                double x2 = point.longitude;

                double dx = x2 - x1;

                // An edge spanning more than 180 degrees of longitude is treated as crossing the
                // antimeridian, and both ends move by 360 toward the side x is on. Example: x1 =
                // 170, x2 = -170 and x > 0 give x2 = 190 and dx = 20.
                if (Math.abs(dx) > 180.0) {
                    // we have, most likely, just jumped the dateline (could do further validation to this effect if needed).  normalise the numbers.
                    if (x > 0) {
                        while (x1 < 0)
                            x1 += 360;
                        while (x2 < 0)
                            x2 += 360;
                    } else {
                        while (x1 > 0)
                            x1 -= 360;
                        while (x2 > 0)
                            x2 -= 360;
                    }
                    dx = x2 - x1;
                }

                // The test is half-open, so a vertex lying exactly on x counts for the edge
                // leaving it but not the one arriving, and vertical edges (dx = 0) never reach the
                // division.
                if ((x1 <= x && x2 > x) || (x1 >= x && x2 < x)) {
                    // Latitude where the edge crosses the meridian through x; only crossings north
                    // of the point count, so the ray runs north.
                    double grad = (point.latitude - lastPoint.latitude) / dx;
                    double intersectAtLat = lastPoint.latitude + ((x - x1) * grad);

                    // Each counted crossing flips the parity.
                    if (intersectAtLat > location.getLatitude())
                        if(!isInside)
                            isInside = true;
                        else
                            isInside = false;
                }

                lastPoint = point;
            }
        }

        return isInside;
    }

    /**
     * Given a single end value, ObjectAnimator reads the start from the marker's current position
     * through the "position" property. Each walk therefore begins wherever the last one stopped,
     * and cancels one still running on the marker.
     */
    static void animateMarkerToICS(Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator, int time) {
        // Wraps the interpolator so ObjectAnimator can ask it for the position at each frame's
        // fraction from 0 to 1.
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        // Property.of binds the name "position" to the marker's getPosition and setPosition.
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        animator.setDuration(time);
        animator.setAutoCancel(true);
        animator.start();
    }

    private void showEndSimulationButton() {
        Button endSimulationButton = findViewById(R.id.endSimulationButton);
        endSimulationButton.setVisibility(View.VISIBLE);
    }

    /* Action Buttons */
    public void guideBack(View view) {
        // ringtone holds the alarm only if boundaryChecked allowed it; the same check guards stop.
        if (boundaryChecked && ringtone != null) {
            ringtone.stop();
        }
        // outOfBoundsLocation is set only by the out-of-bounds simulation, which must run before
        // this button can be used.
        Intent intent = new Intent(this, BackToBoundaryPage.class);
        intent.putExtra("oob_lat", outOfBoundsLocation.latitude);
        intent.putExtra("oob_lng", outOfBoundsLocation.longitude);
        intent.putExtra("ib_lat", location.getLatitude());
        intent.putExtra("ib_lng", location.getLongitude());
        startActivity(intent);
    }

    /**
     * The guard mirrors the destinationChecked test that decided whether the arrival sound played.
     */
    public void endTrip(View view) {
        if (destinationChecked && ringtone != null) {
            ringtone.stop();
        }
        Intent intent = new Intent(this, LandingPage.class);
        startActivity(intent);
    }

    /**
     * Dismisses the unsafe-area alert without changing any filter.
     */
    public void okay(View view) {
        if (safetyChecked && ringtone != null) {
            ringtone.stop();
        }
        hideActionButtons();
        statusMessage.setText("Okay- Stay Safe!");
    }

    /**
     * toggle() changes only the button's checked state, so toggleUnsafeFilter is called directly
     * to flip filters[3] and restyle the map.
     */
    public void turnFilter(View view) {
        if (safetyChecked && ringtone != null) {
            ringtone.stop();
        }
        ((ToggleButton) findViewById(R.id.unsafe)).toggle();
        toggleUnsafeFilter(view);
        hideActionButtons();
        statusMessage.setText("Turned on Unsafe Filter!");
        showEndSimulationButton();
    }

    /**
     * simulationNum picks the setting that allowed the current sound: the boundary setting for 1,
     * the destination setting for 2.
     */
    public void ignore(View view) {
        if (((simulationNum == 1 && boundaryChecked) || (simulationNum == 2 && destinationChecked)) && ringtone != null) {
            ringtone.stop();
        }
        hideActionButtons();
        statusMessage.setText("Okay - Stay Safe!");
        showEndSimulationButton();
    }

    /**
     * Brings back the three launch buttons hidden by hideSimulationButtons.
     */
    public void showSimulationButtons() {
        Button simulationButton = findViewById(R.id.simulationButton);
        Button destSimulationButton = findViewById(R.id.destSimulationButton);
        Button unsafeSimulationButton = findViewById(R.id.unsafeSimulationButton);
        destSimulationButton.setVisibility(View.VISIBLE);
        simulationButton.setVisibility(View.VISIBLE);
        unsafeSimulationButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only endSimulation shows these again, so no other simulation can be launched while one is
     * showing.
     */
    public void hideSimulationButtons() {
        Button destSimulationButton = findViewById(R.id.destSimulationButton);
        Button unsafeSimulationButton = findViewById(R.id.unsafeSimulationButton);
        Button simulationButton = findViewById(R.id.simulationButton);
        simulationButton.setVisibility(View.GONE);
        destSimulationButton.setVisibility(View.GONE);
        unsafeSimulationButton.setVisibility(View.GONE);
    }

    /**
     * Hides only the buttons of the simulation simulationNum names; their fields are assigned when
     * that simulation launches, and 0 hides nothing.
     */
    public void hideActionButtons() {
        if (simulationNum == 1) {
            guideBackButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.GONE);
        }
        if (simulationNum == 2) {
            endTripButton.setVisibility(View.GONE);

        }
        if (simulationNum == 3) {
            turnFilterButton.setVisibility(View.GONE);
            okayButton.setVisibility(View.GONE);
        }
    }

    public void endSimulation(View view) {
        inSimulation = false;
        Button endSimulationButton = findViewById(R.id.endSimulationButton);
        endSimulationButton.setVisibility(View.GONE);
        int animationTime = 2000;
        Button simulationButton = findViewById(R.id.simulationButton);
        final LatLng currLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Drops the arrival step if it has not run yet, so ending mid-walk shows no alert.
        simulationButton.removeCallbacks(arrival);
        // The walk back takes two seconds; the camera move and button reset wait for it in the
        // second post.
        simulateWalkingTo(currLocation, animationTime);
        // After 100 ms the action buttons and status text are reset, while the marker is still
        // walking back.
        simulationButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideActionButtons();
                statusMessage.setText("You are currently in-bounds.");
            }
        }, 100);
        simulationButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(currLocation));
                showSimulationButtons();
                timeToDestination.setText("31 min");
                Button destSimulationButton = findViewById(R.id.destSimulationButton);
                destSimulationButton.setVisibility(View.VISIBLE);
            }
        }, animationTime);
    }

    /**
     * Passes every value onCreate reads, plus the current zoom, so a page holding these extras can
     * rebuild this screen. Positions go as floats because onCreate reads them with getFloatExtra,
     * and reading the zoom needs mMap, which onMapReady sets.
     */
    public void goToSettings(View view) {
        Intent intent = new Intent(this, SettingsPage.class);
        intent.putExtra("page", "nav");

        intent.putExtra("boundaryChecked", boundaryChecked);
        intent.putExtra("destinationChecked", destinationChecked);
        intent.putExtra("safetyChecked", safetyChecked);

        intent.putExtra("curr_lat", (float) location.getLatitude());
        intent.putExtra("curr_lng", (float) location.getLongitude());
        intent.putExtra("dest_lat", (float) target.getLatitude());
        intent.putExtra("dest_lng", (float) target.getLongitude());
        intent.putExtra("mapId", mapId);
        intent.putExtra("mapName", mapFileName);
        intent.putExtra("polygon", mLatlngs);
        intent.putExtra("setDestination", setDestination);
        intent.putExtra("destName", destName);
        intent.putExtra("zoomLevel", mMap.getCameraPosition().zoom);
        startActivity(intent);
    }
}
