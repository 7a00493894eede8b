/*
 * Tests the landing page's three exits. A typed destination opens the map with a star and the
 * current-position marker, and the current-location button opens it with one marker. Settings
 * toggles must survive each hop to the draw and navigation pages, and a missing coordinate must
 * start nothing.
 */
package edu.stanford.cs147.wanderlust;

import static edu.stanford.cs147.wanderlust.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    @Test
    public void destinationOpensTheMapWithTheStarThere() {
        MapsActivity maps = openMap(launch(), "37.43", "-122.17");
        Intent sent = maps.getIntent();
        // The coordinates travel as the typed strings, not as parsed numbers.
        assertEquals("37.43", sent.getStringExtra("lat"));
        assertEquals("-122.17", sent.getStringExtra("lng"));
        assertFalse(sent.getBooleanExtra("currLocation", true));

        GoogleMap map = map(maps);
        assertEquals(2, map.getMarkers().size());
        // Markers come back in the order they were added: the named destination first, the fixed
        // current position second.
        Marker star = map.getMarkers().get(0);
        assertEquals("Main Quad", star.getTitle());
        assertEquals(R.drawable.star_glowldpi, star.getIconResource());
        assertEquals(37.43, star.getPosition().latitude, 1e-5);
        Marker here = map.getMarkers().get(1);
        assertEquals("You are here", here.getTitle());
        assertEquals(37.4275, here.getPosition().latitude, 1e-5);
        assertEquals(-122.1697, here.getPosition().longitude, 1e-5);
        // The camera centres on the destination, not on the current position.
        assertEquals(-122.17, map.getCameraPosition().target.longitude, 1e-5);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void emptyCoordinateOpensNothing() {
        LandingPage landing = launch();
        type(landing, R.id.destinationLat, "37.43");
        landing.findViewById(R.id.goButton).performClick();
        // Only the latitude is typed, so the empty longitude returns early and no intent is
        // recorded; nothing is posted, so no idle is needed.
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void currentLocationShowsOnlyItsMarker() {
        MapsActivity maps = click(launch(), R.id.currentLocationButton, MapsActivity.class);
        assertTrue(maps.getIntent().getBooleanExtra("currLocation", false));
        GoogleMap map = map(maps);
        // Without a destination only the current-position marker is added, and the camera centres
        // on it.
        assertEquals(1, map.getMarkers().size());
        assertEquals(R.drawable.current_location_ldpi, map.getMarkers().get(0).getIconResource());
        assertEquals(37.4275, map.getCameraPosition().target.latitude, 1e-5);
        assertEquals(-122.1697, map.getCameraPosition().target.longitude, 1e-5);
    }

    @Test
    public void settingsReachTheMapDrawAndNavigationPages() {
        SettingsPage settings = click(launch(), R.id.settingsButton, SettingsPage.class);
        assertEquals("landing", settings.getIntent().getStringExtra("page"));
        // The toggles start checked because the landing page sent its defaults.
        assertTrue(((CheckBox) settings.findViewById(R.id.boundaryCheck)).isChecked());
        ((CheckBox) settings.findViewById(R.id.boundaryCheck)).setChecked(false);
        // Apply returns to LandingPage because page was "landing", and the new landing page reads
        // the unchecked toggle from that intent.
        LandingPage landing = click(settings, R.id.applyButton, LandingPage.class);

        MapsActivity maps = openMap(landing, "37.43", "-122.17");
        // The unchecked boundary toggle is carried through map, draw and navigation, while the two
        // untouched toggles stay on.
        assertFalse(maps.getIntent().getBooleanExtra("boundaryChecked", true));
        DrawPage draw = click(maps, R.id.drawButton, DrawPage.class);
        assertFalse(draw.getIntent().getBooleanExtra("boundaryChecked", true));
        stroke(draw, BOX);
        NavigationPage navigation = click(draw, R.id.goButton, NavigationPage.class);
        Intent sent = navigation.getIntent();
        assertFalse(sent.getBooleanExtra("boundaryChecked", true));
        assertTrue(sent.getBooleanExtra("destinationChecked", false));
        assertTrue(sent.getBooleanExtra("safetyChecked", false));
    }
}
