/*
 * Shows three checkboxes for the boundary, destination and safety options and sends the user back
 * to the page that opened it. onCreate copies the option flags and the map state from the
 * launching intent into fields and ticks the boxes to match. applySettings reads the boxes again
 * and starts LandingPage with only the three flags when the "page" extra is "landing". For any
 * other non-null "page" value it starts NavigationPage with the flags plus the stored map state,
 * passed on unchanged.
 */
package edu.stanford.cs147.wanderlust;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class SettingsPage extends Activity {
    boolean boundaryChecked = true;
    boolean destinationChecked = true;
    boolean safetyChecked = true;
    /**
     * Both points are filled from intent extras in onCreate, and applySettings forwards them to
     * NavigationPage.
     */
    private Location location = new Location("A");
    private Location target = new Location("B");
    private boolean setDestination = false;
    private String destName = "";
    private ArrayList<LatLng> mLatlngs = null;
    private int mapId;
    private String mapFileName;
    public String fromPage;
    float prevZoomLevel = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Intent intent = getIntent();
        fromPage = intent.getStringExtra("page");
        boundaryChecked = intent.getBooleanExtra("boundaryChecked", true);
        destinationChecked = intent.getBooleanExtra("destinationChecked", true);
        safetyChecked = intent.getBooleanExtra("safetyChecked", true);
        // Coordinates arrive as floats, so they carry float precision, and fixed defaults apply
        // when the extras are absent.
        location.setLatitude(intent.getFloatExtra("curr_lat", 37.4275f));
        location.setLongitude(intent.getFloatExtra("curr_lng", -122.1697f));
        // With no destination extras, the target falls back to latitude 0 and longitude 0.
        target.setLatitude(intent.getFloatExtra("dest_lat", 0));
        target.setLongitude(intent.getFloatExtra("dest_lng", 0));
        setDestination = intent.getBooleanExtra("setDestination",false);
        destName = intent.getStringExtra("destName");
        mapId = intent.getIntExtra("mapId",0);
        mapFileName = intent.getStringExtra("mapName");
        // Stays null when no "polygon" extra was sent, and is forwarded as is.
        mLatlngs = intent.getParcelableArrayListExtra("polygon");
        prevZoomLevel = intent.getFloatExtra("zoomLevel", 15);
        // Must come after setContentView, because findViewById only finds the checkboxes once the
        // layout is inflated.
        setUpCheckBoxes();
    }

    private void setUpCheckBoxes() {
        final CheckBox boundaryCheck = (CheckBox) findViewById(R.id.boundaryCheck);
        final CheckBox safetyCheck = (CheckBox) findViewById(R.id.safetyCheck);
        final CheckBox destinationCheck = (CheckBox) findViewById(R.id.destinationCheck);
        boundaryCheck.setChecked(boundaryChecked);
        safetyCheck.setChecked(safetyChecked);
        destinationCheck.setChecked(destinationChecked);
    }

    /**
     * Takes a View so it fits the click-handler signature.
     */
    public void applySettings(View v) {
        final CheckBox boundaryCheck = (CheckBox) findViewById(R.id.boundaryCheck);
        final CheckBox safetyCheck = (CheckBox) findViewById(R.id.safetyCheck);
        final CheckBox destinationCheck = (CheckBox) findViewById(R.id.destinationCheck);
        // These locals shadow the fields of the same names, so the fields keep the values they
        // were launched with.
        boolean boundaryChecked = boundaryCheck.isChecked();
        boolean destinationChecked = destinationCheck.isChecked();
        boolean safetyChecked = safetyCheck.isChecked();
        // When fromPage is null, neither branch runs and no activity is started.
        if (fromPage !=null && fromPage.equals("landing")) {
            Intent intent = new Intent(this, LandingPage.class);
            intent.putExtra("boundaryChecked", boundaryChecked);
            intent.putExtra("destinationChecked", destinationChecked);
            intent.putExtra("safetyChecked", safetyChecked);
            System.out.println("boundaryChecked?"+boundaryChecked);
            startActivity(intent);
        }

        else if (fromPage !=null) {
            // Reached for every non-null page value other than "landing".
            Intent intent = new Intent(this, NavigationPage.class);
            intent.putExtra("boundaryChecked", boundaryChecked);
            intent.putExtra("destinationChecked", destinationChecked);
            intent.putExtra("safetyChecked", safetyChecked);
            // Casting to float matches how onCreate reads these extras with getFloatExtra.
            intent.putExtra("curr_lat",(float) location.getLatitude());
            intent.putExtra("curr_lng",(float) location.getLongitude());
            intent.putExtra("dest_lat",(float) target.getLatitude());
            intent.putExtra("dest_lng",(float) target.getLongitude());
            intent.putExtra("mapId",mapId);
            intent.putExtra("mapName",mapFileName);
            intent.putExtra("polygon",mLatlngs);
            intent.putExtra("setDestination",setDestination);
            intent.putExtra("destName",destName);
            intent.putExtra("zoomLevel",prevZoomLevel);
            startActivity(intent);
        }
    }
}
