/*
 * Collects either a typed destination or the fixed current position and starts MapsActivity with
 * it, carrying the three alert toggles along. The toggles live in fields that onCreate reloads
 * from whatever intent started the page. Values chosen on SettingsPage therefore survive only
 * because settings sends them back here and putChecks copies them onto every outgoing intent, to
 * the map or to settings again.
 */
package edu.stanford.cs147.wanderlust;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The start page: a destination to open the map on, or the current location, and the alert
 * settings, which it hands on to the map.
 */
public class LandingPage extends Activity {
    /**
     * The field defaults matter only until onCreate runs; a launcher intent has no extras, so the
     * extras' own default of true applies there.
     */
    boolean boundaryChecked = true;
    boolean destinationChecked = true;
    boolean safetyChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        // SettingsPage returns here with the three toggles; each defaults to on.
        Intent intent = getIntent();
        boundaryChecked = intent.getBooleanExtra("boundaryChecked", true);
        destinationChecked = intent.getBooleanExtra("destinationChecked", true);
        safetyChecked = intent.getBooleanExtra("safetyChecked", true);
    }

    /**
     * MapsActivity parses the coordinates, so an empty one opens nothing.
     */
    public void goToDestination(View view) {
        String lat = ((EditText) findViewById(R.id.destinationLat)).getText().toString();
        String lng = ((EditText) findViewById(R.id.destinationLng)).getText().toString();
        // Only emptiness is checked, not whether the text parses; the name field may stay empty
        // and is passed on as an empty string.
        if (lat.isEmpty() || lng.isEmpty()) {
            return;
        }
        String name = ((EditText) findViewById(R.id.destinationName)).getText().toString();
        // false marks a chosen destination, so the map shows the destination's star as well as the
        // current-position marker.
        startMap(lat, lng, name, false);
    }

    // fixed current location, as on the other pages
    public void useCurrentLocation(View view) {
        // Passed as strings, like typed coordinates, so MapsActivity reads both paths the same
        // way; true tells it there is no separate destination and only one marker is shown.
        startMap("37.4275", "-122.1697", "You are here", true);
    }

    private void startMap(String lat, String lng, String name, boolean currLocation) {
        Intent intent = new Intent(this, MapsActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("name", name);
        intent.putExtra("currLocation", currLocation);
        // The toggles ride along so the map can pass them on to the draw and navigation pages.
        putChecks(intent);
        startActivity(intent);
    }

    public void goToSettings(View view) {
        Intent intent = new Intent(this, SettingsPage.class);
        // "page" tells SettingsPage which page its apply button starts again; with "landing" it
        // returns here with the edited toggles.
        intent.putExtra("page", "landing");
        putChecks(intent);
        startActivity(intent);
    }

    /**
     * Shared by both outgoing paths so the extra keys stay the same as those onCreate reads.
     */
    private void putChecks(Intent intent) {
        intent.putExtra("boundaryChecked", boundaryChecked);
        intent.putExtra("destinationChecked", destinationChecked);
        intent.putExtra("safetyChecked", safetyChecked);
    }
}
