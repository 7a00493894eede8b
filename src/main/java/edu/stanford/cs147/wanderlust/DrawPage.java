/*
 * Lets the user draw a wander boundary with a finger on a Google map, checks it against the
 * destination and the user's position, and starts NavigationPage with it. onCreate wires the touch
 * overlay and the toggles and requests the map. onResume reads the destination, style and toggle
 * states from the intent and turns drawing on, and onMapReady styles the map and places the
 * markers. Touches on the overlay are projected to LatLng points in mLatlngs, shown as a growing
 * polyline and, on lift, as an outlined polygon plus a darkened world with the boundary cut out as
 * a hole. Both ray-casting tests read the same mLatlngs, and goNavigation sends that list as the
 * polygon extra.
 */
package edu.stanford.cs147.wanderlust;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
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
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches reach onTouch only through the overlay view registered in onCreate. That view is shown
 * while drawing and set to GONE once a boundary is finished or move mode is chosen.
 */
public class DrawPage extends FragmentActivity implements OnMapReadyCallback, View.OnTouchListener {

    private static final String TAG = "polygon";

    private GoogleMap mMap;
    private GestureDetector mGestureDetector;
    private PolygonOptions mPolygonOptions;
    private PolylineOptions mPolylineOptions;
    /**
     * Boundary vertices in drawing order; both containment tests join the last point back to the
     * first. The list is emptied whenever drawing restarts, and when it is empty both tests return
     * false.
     */
    private ArrayList<LatLng> mLatlngs = new ArrayList<>();
    private View mMapShelterView;
    private float prevZoomLevel = 0;
    private ToggleButton drawPencil;
    private ToggleButton drawMove;
    /**
     * True while finger movement should add points. Turning on the pencil or the switch sets it;
     * lifting the finger or turning the switch off clears it.
     */
    private boolean mDrawFinished = false;
    private boolean toggleOn = false;
    private Handler mHandler = new Handler();
    private Switch drawSwitch;
    private boolean drawSwitchOn = false;
    /**
     * Destination coordinates kept as strings from the intent and parsed at each use, so any code
     * that parses them needs them non-null.
     */
    private String chosenLat;
    private String chosenLng;
    private String destName;
    /**
     * Position the user is taken to be at, sent to NavigationPage. It starts at this default, is
     * moved by moveToPointInsideBounds and is reset by clear().
     */
    double currLat = 37.4275;
    double currLng = -122.1697;
    /**
     * Set only by the destination branch of drawDestinationMarker; GoDialogFragment reads its
     * position.
     */
    Marker destinationMarker = null;
    Marker currLocationMarker = null;

    private String mapFileName;
    private int mapId;
    /**
     * When true, the chosen point is drawn with the current-location icon, and neither the
     * destination check on lift nor the inside-boundary check in goNavigation runs.
     */
    private boolean currLocationUsed;

    // toggle button states to pass to NavigationPage
    boolean boundaryChecked = true;
    boolean destinationChecked = true;
    boolean safetyChecked = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_page);

        mMapShelterView = findViewById(R.id.drawer_view);

        // GestureListener.onDown returns true, so the detector keeps receiving the rest of each
        // gesture; onTouch returns the detector's result.
        mGestureDetector = new GestureDetector(this, new GestureListener());
        mMapShelterView.setOnTouchListener(this);

        // Get the SupportMapFragment and request notification when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later and sets mMap. Until then mMap is null, which the switch listener
        // guards against.
        mapFragment.getMapAsync(this);

        // Binds the switch and both toggles. It must run before onResume, which calls
        // drawPencil.setChecked.
        addListenerOnButtonClick();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are read again on every resume, so the destination, style resource and toggle
        // states always come from the latest intent.
        Intent data = getIntent();
        chosenLat = data.getStringExtra("lat");
        chosenLng = data.getStringExtra("lng");
        destName = data.getStringExtra("name");
        currLocationUsed = data.getBooleanExtra("currLocation", false);
        mapId = data.getIntExtra("mapId", 0);
        mapFileName = data.getStringExtra("mapName");
        prevZoomLevel = data.getFloatExtra("prevZoomLevel", 15);

        // keep track of destinationChecked, boundaryChecked, and safetyChecked when returning from NavigationPage
        boundaryChecked = data.getBooleanExtra("boundaryChecked", true);
        destinationChecked = data.getBooleanExtra("destinationChecked", true);
        safetyChecked = data.getBooleanExtra("safetyChecked", true);

        // When this changes the pencil's state, its listener shows the overlay, enables point
        // collection and turns the switch on. The switch's listener then drops any previous
        // boundary.
        drawPencil.setChecked(true);
    }

    /**
     * Click handlers that leave exactly one of the two toggles checked; their change listeners in
     * addListenerOnButtonClick switch between drawing and move mode.
     */
    public void togglePencil(View view) {
        drawPencil.setChecked(true);
        drawMove.setChecked(false);
    }

    public void toggleMove(View view) {
        drawMove.setChecked(true);
        drawPencil.setChecked(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pixel coordinates on the overlay are converted to map coordinates through the map's
        // current projection, so mMap must already be set.
        Point point = new Point((int) event.getX(), (int) event.getY());
        LatLng geoPoint = mMap.getProjection().fromScreenLocation(point);
        int eventAction = event.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Add the points while drawing...
                if (mDrawFinished) {
                    mLatlngs.add(geoPoint);
                    mPolylineOptions = new PolylineOptions();
                    mPolylineOptions.color(Color.parseColor("#a9288d"));
                    mPolylineOptions.width(13f);
                    mPolylineOptions.addAll(mLatlngs);

                    mMap.addPolyline(mPolylineOptions);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "Points array size "+mLatlngs.size());
                // The lift point is kept too, so a tap with no movement still leaves one vertex.
                mLatlngs.add(geoPoint);

                // Clearing removes the interim polylines and every marker, which is why the
                // markers are drawn again straight after.
                mMap.clear();
                drawDestinationMarker(/* shouldZoomCamera */ false);
                mPolylineOptions = null;

                // Hiding the overlay and enabling all gestures hands touch input back to the map.
                mMapShelterView.setVisibility(View.GONE);
                mMap.getUiSettings().setZoomGesturesEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
                mPolygonOptions = new PolygonOptions();
                mPolygonOptions.strokeColor(Color.parseColor("#a9288d"));
                mPolygonOptions.strokeWidth(13f);
                mPolygonOptions.addAll(mLatlngs);
                mMap.addPolygon(mPolygonOptions);

                // Stops later moves from adding points until drawing mode is turned on again.
                mDrawFinished = false;

                // Conditions are evaluated left to right. boundaryContainsDestination() runs only in
                // draw mode with a chosen destination, because it parses chosenLat and chosenLng.
                if (drawSwitch.isChecked() && !currLocationUsed && !boundaryContainsDestination()) {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };

                    mHandler.postDelayed(r, 2000);
                    showNoticeDialog();
                }

                // The switch is turned off only after the check because the check reads it. Its
                // listener then selects move mode and clears the drawing flag.
                drawSwitch.setChecked(false);

                // Shades everything outside the boundary by drawing a world-sized polygon with the
                // drawn points as its hole, on top of the outlined polygon.
                mMap.addPolygon(createPolygonWithHole(this));

                break;
            default:
                break;
        }

        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, mapId));

            if (!success) {
                System.err.println("Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            System.err.println("Can't find style. Error: " + e);
        }

        // Places the markers and centres the camera on the chosen point at zoom 15.
        drawDestinationMarker(/* shouldZoomCamera */ true);


        // The permission result is only logged; the my-location button is turned off either way.
        if (ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            System.out.println("MY LOCATION ENABLED");

        } else {
            System.out.println("MY NOT LOCATION ENABLED");

        }

        mMap.getUiSettings().setMyLocationButtonEnabled(/* loc button */ false);

    }


    //Alert pop up
    public void showNoticeDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = new BoundaryDialogFragment();
        dialog.show(getFragmentManager(), "BoundaryDialogFragment");
    }


    public void showGoNoticeDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = new GoDialogFragment();
        dialog.show(getFragmentManager(), "GoDialogFragment");
    }

    /**
     * With a destination and currLocationUsed false, draws the star destination marker plus a
     * fixed "You are here" marker. With currLocationUsed true, draws only the chosen point with
     * the current-location icon and creates no currLocationMarker. If either coordinate is null,
     * nothing is drawn. Coordinates are parsed as float, so they keep only float precision.
     */
    private void drawDestinationMarker(boolean shouldZoomCamera) {
        if (chosenLat != null && chosenLng != null && !currLocationUsed) {
            LatLng dest = new LatLng(Float.parseFloat(chosenLat), Float.parseFloat(chosenLng));
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.star_glowldpi);
            destinationMarker = mMap.addMarker(new MarkerOptions().position(dest).title(destName).icon(icon));

            if (shouldZoomCamera) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(dest));
                mMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
            }
            // fixed current location
            LatLng currLocation = new LatLng(37.4275016784668, -122.1697006225586);
            BitmapDescriptor currLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.current_location_ldpi);
            currLocationMarker = mMap.addMarker(new MarkerOptions().position(currLocation).title("You are here").icon(currLocationIcon));
        } else if (chosenLat != null && chosenLng != null && currLocationUsed) {
            LatLng dest = new LatLng(Float.parseFloat(chosenLat), Float.parseFloat(chosenLng));
            BitmapDescriptor currLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.current_location_ldpi);
            // this is actually the destination marker, but use the current-location-themed image
            mMap.addMarker(new MarkerOptions().position(dest).title(destName).icon(currLocationIcon));
            if (shouldZoomCamera) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(dest));
                mMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
            }
        }
    }

    /**
     * Ray casting: for each edge from lastPoint to point that spans the destination's longitude,
     * it computes the edge's latitude at that longitude and toggles isInside when that latitude is
     * north of the destination. Example, as (lat,lng), with corners (0,0),(0,1),(1,1),(1,0) and
     * destination (0.5,0.5): only the edge from (1,1) to (1,0) meets lng 0.5 above lat 0.5, so
     * there is one crossing and the result is true.
     */
    public synchronized boolean boundaryContainsDestination() {
        boolean isInside = false;
        if (mLatlngs.size() > 0) {
            LatLng lastPoint = mLatlngs.get(mLatlngs.size() - 1);
            double x = Double.parseDouble(chosenLng);
            double y = Double.parseDouble(chosenLat);
            for (LatLng point : mLatlngs) {
                double x1 = lastPoint.longitude;
                double x2 = point.longitude;
                double dx = x2 - x1;
                // An edge spanning more than 180 degrees of longitude is taken to cross the
                // antimeridian, and both ends are shifted by 360 toward the sign of x. Example:
                // x1=179, x2=-179 and x=179.5 give x2=181 and dx=2.
                if (Math.abs(dx) > 180.0)
                {
                    //we have, most likely, just jumped the dateline (could do further validation to this effect if needed).  normalise the numbers.
                    if (x > 0)
                    {
                        while (x1 < 0)
                            x1 += 360;
                        while (x2 < 0)
                            x2 += 360;
                    }
                    else
                    {
                        while (x1 > 0)
                            x1 -= 360;
                        while (x2 > 0)
                            x2 -= 360;
                    }
                    dx = x2 - x1;
                }
                // In the half-open test one end must be at or before x and the other strictly past
                // it. A vertex lying exactly on x is therefore counted for only one of its two
                // edges, and dx cannot be zero in the division below.
                if ((x1 <= x && x2 > x) || (x1 >= x && x2 < x)) {
                    double grad = (point.latitude - lastPoint.latitude) / dx;
                    // Linear interpolation along the edge: the latitude where it meets longitude
                    // x.
                    double intersectAtLat = lastPoint.latitude + ((x - x1) * grad);

                    if (intersectAtLat > y)
                    {
                        if (!isInside) isInside = true;
                        else isInside = false;
                    }
                }
                lastPoint = point;
            }
        }
        return isInside;
    }

    public void addListenerOnButtonClick() {
        // The three controls are bound here, so any handler that uses drawSwitch, drawPencil or
        // drawMove depends on this having run.
        drawSwitch = (Switch) findViewById(R.id.draw_switch);

        drawSwitchOn = false;
        toggleOn = false;

        drawSwitch.setText("");
        drawSwitch.setTextOff(".............");
        drawSwitch.setTextOn(".............");

        drawPencil = (ToggleButton) findViewById(R.id.drawPencil);
        // Only the checked transition acts here; when the pencil is unchecked, the move toggle's
        // own listener does the mode change.
        drawPencil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mMapShelterView.setVisibility(View.VISIBLE);
                    mDrawFinished = true;
                    // Turning the switch on runs its listener, which resets the boundary.
                    drawSwitch.setChecked(true);
                }
            }
        });
        drawMove = (ToggleButton) findViewById(R.id.drawMove);
        drawMove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mMapShelterView.setVisibility(View.GONE);
                    drawSwitch.setChecked(false);
                }
            }
        });
        drawPencil.setText("");
        drawPencil.setTextOn("");
        drawPencil.setTextOff("");
        drawMove.setText("");
        drawMove.setTextOn("");
        drawMove.setTextOff("");

        drawSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Switching on starts a fresh boundary: it selects the pencil, removes the old
                // drawing and points, redraws the markers and shows the overlay. Switching off
                // selects move mode and stops point collection.
                if (isChecked) {
                    drawPencil.setChecked(true);
                    drawMove.setChecked(false);

                    // Switching on discards the previous boundary and its drawing. Before the map
                    // is ready there is no drawing, and onMapReady draws the markers.
                    if (mMap != null) {
                        mMap.clear();
                    }
                    mLatlngs.clear();
                    drawSwitchOn = true;
                    if (mMap != null) {
                        drawDestinationMarker(/* shouldZoomCamera */ false);
                    }

                    mPolylineOptions = null;
                    mPolygonOptions = null;

                    mDrawFinished = true;
                    mMapShelterView.setVisibility(View.VISIBLE);

                } else {
                    drawMove.setChecked(true);
                    drawPencil.setChecked(false);
                    drawSwitchOn = false;

                    mDrawFinished = false;

            }
        }});
    }

    /**
     * Click handler that empties the map and the boundary, redraws the markers and turns the
     * switch on. If the switch is already on, its listener does not fire, so the same resets are
     * also done here directly. The current position goes back to its default.
     */
    public void clear(View view) {

        mMap.clear();
        mLatlngs.clear();
        drawDestinationMarker(/* shouldZoomCamera */ false);

        mPolylineOptions = null;
        mPolygonOptions = null;
        drawSwitch.setChecked(true);
        drawSwitchOn = true;
        mMapShelterView.setVisibility(View.VISIBLE);

        mMap.getUiSettings().setScrollGesturesEnabled(true);

        currLat = 37.4275;
        currLng = -122.1697;

    }

    /**
     * Only in destination mode must the current position lie inside the boundary. Otherwise, or
     * once it is inside, NavigationPage starts with the positions, map style, boundary points,
     * zoom and toggle states. chosenLat and chosenLng must be non-null for the parse.
     */
    public void goNavigation(View view) {
        Location currLocation = new Location("");
        currLocation.setLatitude(currLat);
        currLocation.setLongitude(currLng);

        if (!currLocationUsed && !boundaryContains(currLocation)) {
            showGoNoticeDialog();
        } else {
            Intent intent = new Intent(DrawPage.this, NavigationPage.class);
            intent.putExtra("curr_lat", (float) currLat);
            intent.putExtra("curr_lng", (float) currLng);
            System.out.println("!!!!!!! location passed to Nav Page: (" + currLat + ", " + currLng + ")");
            intent.putExtra("dest_lat", Float.parseFloat(chosenLat));
            intent.putExtra("dest_lng", Float.parseFloat(chosenLng));
            intent.putExtra("mapId", mapId);
            intent.putExtra("mapName", mapFileName);
            intent.putExtra("polygon", mLatlngs);
            // True when a real destination was chosen, false when the chosen point stood for the
            // current location.
            intent.putExtra("setDestination", !currLocationUsed);
            intent.putExtra("destName", destName);
            intent.putExtra("zoomLevel", mMap.getCameraPosition().zoom);

            // pass toggle button states to NavigationPage
            intent.putExtra("boundaryChecked", boundaryChecked);
            intent.putExtra("destinationChecked", destinationChecked);
            intent.putExtra("safetyChecked", safetyChecked);

            System.out.println("boundaryChecked in Draw Page? " + boundaryChecked);
            startActivity(intent);
        }
    }

    /**
     * Shown after a lift when the destination is outside the new boundary. Continue keeps the
     * boundary as drawn; Redraw Boundary turns the switch on, and its listener wipes the boundary
     * and returns to drawing mode.
     */
    public static class BoundaryDialogFragment extends DialogFragment {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Destination is not included in your boundary. Do you want to continue?")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton("Redraw Boundary", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((DrawPage) getActivity()).drawSwitch.setChecked(true);
                        }
                    });
            return builder.create();
        }

    }

    public static class GoDialogFragment extends DialogFragment {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("You must be inside of the wander boundary to begin your journey!")
                    .setPositiveButton("Okay!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // move the current location inside the boundary, starting from the destination
                            DrawPage page = (DrawPage) getActivity();
                            Location destination = new Location("");
                            // destinationMarker is set only in destination mode, the only mode in
                            // which goNavigation shows this dialog.
                            LatLng destLocation = page.destinationMarker.getPosition();
                            destination.setLatitude(destLocation.latitude);
                            destination.setLongitude(destLocation.longitude);
                            page.moveToPointInsideBounds(destination);
                        }
                    });
            return builder.create();
        }

    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                               final float velocityY) {
            return false;
        }

    }

    /**
     * Corners and edge midpoints just inside ±90 latitude and ±180 longitude, closed by repeating
     * the first point. The list is an anonymous ArrayList subclass whose initializer adds the
     * points.
     */
    private static List<LatLng> createOuterBounds() {
        // A polygon covering the whole globe, used as the outer boundary around the drawn hole.
        return new ArrayList<LatLng>() {
            {
                add(new LatLng(89.99f, -179.99f));
                add(new LatLng(0f, -179.99f));
                add(new LatLng(-89.99f, -179.99f));

                add(new LatLng(-89.99f, 0f));

                add(new LatLng(-89.99f, 179.99f));
                add(new LatLng(0f, 179.99f));
                add(new LatLng(89.99f, 179.99f));
                add(new LatLng(89.99f, 0f));


                add(new LatLng(89.99f, -179.99f));
            }
        };
    }

    /**
     * The world outline is filled and the boundary points form the hole, so only the outside is
     * shaded. Stroke width 0 hides the world outline. mLatlngs is read as it is at call time.
     */
    PolygonOptions createPolygonWithHole(Context context) {
        return new PolygonOptions()
                .fillColor(ContextCompat.getColor(context, R.color.transparentblack))
                .addAll(createOuterBounds())
                .addHole(mLatlngs)
                .strokeWidth(0);
    }

    /**
     * Walks north from the destination in steps of 0.0001 degrees while the point stays inside,
     * keeping the last inside latitude, then moves 0.002 degrees (twenty steps) south of it with
     * the longitude unchanged. Example: destination at lat 37.4300 and the northern edge at
     * 37.4305 on that longitude give prevLatitude near 37.4304 and a result near 37.4284. If the
     * destination is not inside, the loop is skipped and the result is 0.002 degrees south of it.
     */
    private void moveToPointInsideBounds(Location destination) {
        Location loc = new Location("");
        loc.setLatitude(destination.getLatitude());
        loc.setLongitude(destination.getLongitude());

        double prevLatitude = loc.getLatitude();
        double currLatitude = loc.getLatitude();
        while (boundaryContains(loc)) {
            prevLatitude = currLatitude;
            // increase latitude by a small step
            currLatitude += 0.0001;
            loc.setLatitude(currLatitude);
        }

        // step back from the boundary edge so the position lies inside the polygon
        currLat = prevLatitude - 0.002;
        currLng = loc.getLongitude(); // stays the same
        // The new position is stored in currLat and currLng, which goNavigation reads on the next
        // attempt.
        simulateWalkingTo(new LatLng(currLat, currLng), 1000);
    }

    /**
     * Moves the "You are here" marker by removing it and adding a new one at the given position,
     * then keeps the new marker in currLocationMarker.
     */
    private void simulateWalkingTo(final LatLng inBoundsLocation, final int animationTime) {
        // remove and re-add marker at this position
        currLocationMarker.remove();

        BitmapDescriptor currLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.current_location_ldpi);
        currLocationMarker = mMap.addMarker(new MarkerOptions().position(inBoundsLocation).title("You are here").icon(currLocationIcon));
    }

    /**
     * Same ray casting as boundaryContainsDestination(), applied to the given location. The two
     * must be changed together.
     */
    public synchronized boolean boundaryContains(Location location) {
        boolean isInside = false;
        if (mLatlngs.size() > 0) {
            LatLng lastPoint = mLatlngs.get(mLatlngs.size() - 1);
            // Reads longitude and latitude from the Location rather than from the destination
            // strings, so this test works without a chosen destination.
            double x = location.getLongitude();
            for (LatLng point : mLatlngs) {
                double x1 = lastPoint.longitude;
                double x2 = point.longitude;
                double dx = x2 - x1;
                if (Math.abs(dx) > 180.0)
                {
                    //we have, most likely, just jumped the dateline (could do further validation to this effect if needed).  normalise the numbers.
                    if (x > 0)
                    {
                        while (x1 < 0)
                            x1 += 360;
                        while (x2 < 0)
                            x2 += 360;
                    }
                    else
                    {
                        while (x1 > 0)
                            x1 -= 360;
                        while (x2 > 0)
                            x2 -= 360;
                    }
                    dx = x2 - x1;
                }
                if ((x1 <= x && x2 > x) || (x1 >= x && x2 < x)) {
                    double grad = (point.latitude - lastPoint.latitude) / dx;
                    double intersectAtLat = lastPoint.latitude + ((x - x1) * grad);

                    // A point exactly at the edge's latitude does not count as a crossing, because
                    // the comparison is strict.
                    if (intersectAtLat > location.getLatitude())
                    {
                        if (!isInside) isInside = true;
                        else isInside = false;
                    }
                }
                lastPoint = point;
            }
        }
        return isInside;
    }
}
