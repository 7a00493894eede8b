/*
 * Drives NavigationPage under Robolectric with media players, ringtones, stream volume and an
 * orientation sensor faked, so alerts and the compass can be observed. Each test reaches the page
 * through the landing, map and draw pages, presses one of its simulation buttons and advances the
 * main looper past the walk. It then checks where the walking marker ends, the status text, which
 * buttons show and whether any player is still sounding. The helpers read the walker as the first
 * marker, check playback across every player created, and compare the compass arrow's final
 * rotation with a bearing computed independently.
 */
package edu.stanford.cs147.wanderlust;

import static edu.stanford.cs147.wanderlust.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationPageTest {

    /**
     * Filled by the create listener with every player the code makes, so sounding can check
     * playback without knowing which player plays.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * A fake orientation sensor, added to the sensor manager before each test and used to send
     * heading events.
     */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    /** The default alarm and notification sounds exist and are audible, as on a device, and there is a compass. */
    @Before
    public void deviceHasSoundsAndCompass() {
        for (int type : new int[] {RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION}) {
            // Registers a 1000 ms clip for each default ringtone URI so that a player given that
            // URI can prepare and start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    RingtoneManager.getDefaultUri(type)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // ringtones play on the ring stream
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
                .setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The hook runs when a player is created, before the code under test plays it, so no
        // player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers the orientation sensor so the page finds a compass source.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(
                SensorManager.class)).addSensor(orientation);
    }

    private boolean sounding() {
        // True if any player created during this test is playing.
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    private static String status(NavigationPage navigation) {
        return ((TextView) navigation.findViewById(R.id.status_message)).getText().toString();
    }

    private static LatLng walker(GoogleMap map) {
        // The walker is the first marker added, the current-position one.
        return map.getMarkers().get(0).getPosition();
    }

    private static NavigationPage navigate() {
        return click(drawAround("37.43", "-122.17"), R.id.goButton, NavigationPage.class);
    }

    /** The arrow ends turned clockwise by the bearing to the target less the true heading. */
    private void assertArrowPoints(Activity page, float heading, Location from, Location to) {
        // A single orientation event with azimuth heading drives the page's sensor listener.
        shadowOf(page.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {heading, 0, 0}).build());
        RotateAnimation arrow = (RotateAnimation) page.findViewById(R.id.imageViewCompass).getAnimation();
        // The end angle is read from a private field because RotateAnimation has no getter for it.
        float turned = ReflectionHelpers.getField(arrow, "mToDegrees");
        // The declination at sea level for now turns the magnetic heading into a true heading; the
        // assertion holds only if the page adds it the same way.
        float declination = new GeomagneticField((float) from.getLatitude(), (float) from.getLongitude(), 0,
                System.currentTimeMillis()).getDeclination();
        double off = turned - (from.bearingTo(to) - (heading + declination));
        // IEEEremainder folds the difference into -180..180, so turns that differ by whole circles
        // count as equal; for example 400 and 40 leave a remainder of 0.
        assertEquals(0, Math.IEEEremainder(off, 360), 0.01);
    }

    @Test
    public void showsTheBoundaryMarkersAndStyleFromTheDrawPage() {
        MapsActivity maps = openMap(launch(), "37.43", "-122.17");
        // neighborhood and tourist are bits 1 and 4, so the navigation page must open with
        // style_01001.
        maps.findViewById(R.id.neighborhood).performClick();
        maps.findViewById(R.id.tourist).performClick();
        DrawPage draw = click(maps, R.id.drawButton, DrawPage.class);
        stroke(draw, BOX);
        NavigationPage navigation = click(draw, R.id.goButton, NavigationPage.class);
        GoogleMap map = map(navigation);
        assertEquals(style("style_01001"), map.getMapStyle());
        assertTrue(((ToggleButton) navigation.findViewById(R.id.neighborhood)).isChecked());
        assertTrue(((ToggleButton) navigation.findViewById(R.id.tourist)).isChecked());
        assertFalse(((ToggleButton) navigation.findViewById(R.id.shopping)).isChecked());
        // The filters stay live on this page: shopping adds bit 0, giving style_11001.
        navigation.findViewById(R.id.shopping).performClick();
        assertEquals(style("style_11001"), map.getMapStyle());

        assertEquals(2, map.getMarkers().size());
        assertEquals(R.drawable.current_location_ldpi, map.getMarkers().get(0).getIconResource());
        assertEquals(37.4275, walker(map).latitude, 1e-4);
        assertEquals(R.drawable.star_glowldpi, map.getMarkers().get(1).getIconResource());
        assertEquals(2, map.getPolygons().size());
        // The shade's hole equals the boundary, as on the draw page.
        assertEquals(map.getPolygons().get(0).getPoints(), map.getPolygons().get(1).getHoles().get(0));
        // The camera centres on the walker's start, not on the destination.
        assertEquals(37.4275, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.imageViewCompass).getVisibility());
    }

    @Test
    public void filterTappedBeforeTheMapIsReadyIsItsFirstStyle() {
        Intent sent = navigate().getIntent();
        // Built without idling, so the tap lands before the map callback; the map must then open
        // with the tapped style and the toggle stay checked.
        NavigationPage navigation = Robolectric.buildActivity(NavigationPage.class, sent).create().start().resume().get();
        navigation.findViewById(R.id.food).performClick();
        assertEquals(style("style_00100"), map(navigation).getMapStyle());
        assertTrue(((ToggleButton) navigation.findViewById(R.id.food)).isChecked());
    }

    @Test
    public void withoutDestinationHidesCompassAndTime() {
        // The current-location path sends no destination, so the compass and the time are hidden
        // and the deck shows its blank image.
        DrawPage draw = click(click(launch(), R.id.currentLocationButton, MapsActivity.class),
                R.id.drawButton, DrawPage.class);
        NavigationPage navigation = click(draw, R.id.goButton, NavigationPage.class);
        assertEquals(View.GONE, navigation.findViewById(R.id.imageViewCompass).getVisibility());
        assertEquals(View.GONE, navigation.findViewById(R.id.timeToDestination).getVisibility());
        assertEquals(R.drawable.deck_bigger_blankldpi,
                shadowOf(((ImageView) navigation.findViewById(R.id.nav_deck)).getDrawable())
                        .getCreatedFromResId());
        GoogleMap map = map(navigation);
        assertEquals(1, map.getMarkers().size());
        // No stroke was drawn, so no boundary or shade polygon is shown.
        assertTrue(map.getPolygons().isEmpty());

        // an empty boundary contains nothing, so the walk out of it ends where it starts
        navigation.findViewById(R.id.simulationButton).performClick();
        // 3100 ms outlasts the walk, so the marker has stopped before it is read.
        idle(3100);
        assertEquals(37.4275, walker(map).latitude, 1e-4);
        assertEquals(-122.1697, walker(map).longitude, 1e-4);
    }

    @Test
    public void compassPointsToTheDestination() {
        NavigationPage navigation = click(drawAround("37.43", "-122.167"), R.id.goButton, NavigationPage.class);
        Location from = new Location("");
        from.setLatitude(37.4275f);
        from.setLongitude(-122.1697f);
        Location to = new Location("");
        to.setLatitude(37.43f);
        to.setLongitude(-122.167f);
        // the destination lies about 40 degrees east of north: heading less bearing below 0, up to
        // 180 and above it
        for (float heading : new float[] {0, 100, 300}) {
            // The arrow must start where the previous event left it, so successive turns chain
            // without jumping back to zero.
            float before = ReflectionHelpers.getField(navigation, "currentDegree");
            assertArrowPoints(navigation, heading, from, to);
            RotateAnimation arrow = (RotateAnimation) navigation.findViewById(R.id.imageViewCompass).getAnimation();
            // With headings 0, 100 and 300 the raw heading-less-bearing values fall on both sides
            // of 0 and 180, so each folding branch is exercised.
            assertEquals(before, (float) ReflectionHelpers.getField(arrow, "mFromDegrees"), 0);
        }
    }

    @Test
    public void walkingOutOfBoundsAlertsAndGuidesBack() {
        NavigationPage navigation = navigate();
        GoogleMap map = map(navigation);
        // The first vertex is the north-east corner, so its longitude is the east edge that the
        // walk crosses.
        double east = map.getPolygons().get(0).getPoints().get(0).longitude;
        navigation.findViewById(R.id.simulationButton).performClick();
        idle(3100);
        assertEquals(37.4275, walker(map).latitude, 1e-4);
        // The walk ends just past the east edge, within 2e-4 degrees, at the start's latitude.
        assertEquals(east, walker(map).longitude, 2e-4);
        assertTrue(walker(map).longitude > east);
        assertEquals("ALERT: You are out of bounds!", status(navigation));
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.guideback_button).getVisibility());
        // Out of bounds with boundary alerts on, so an alarm must be playing.
        assertTrue(sounding());

        // Ignore silences the alarm and hides the guide-back button.
        navigation.findViewById(R.id.ignore_button).performClick();
        assertFalse(sounding());
        assertEquals("Okay - Stay Safe!", status(navigation));
        assertEquals(View.GONE, navigation.findViewById(R.id.guideback_button).getVisibility());
        navigation.findViewById(R.id.endSimulationButton).performClick();
        // Ending the simulation walks the marker back to the start within 2100 ms and restores the
        // in-bounds status and the start button.
        idle(2100);
        assertEquals("You are currently in-bounds.", status(navigation));
        assertEquals(-122.1697, walker(map).longitude, 1e-4);
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.simulationButton).getVisibility());
    }

    @Test
    public void boundaryAlertsOffWalkOutSilently() {
        SettingsPage settings = click(launch(), R.id.settingsButton, SettingsPage.class);
        ((CheckBox) settings.findViewById(R.id.boundaryCheck)).setChecked(false);
        DrawPage draw = click(openMap(click(settings, R.id.applyButton, LandingPage.class), "37.43", "-122.17"),
                R.id.drawButton, DrawPage.class);
        stroke(draw, BOX);
        NavigationPage navigation = click(draw, R.id.goButton, NavigationPage.class);
        navigation.findViewById(R.id.simulationButton).performClick();
        idle(3100);
        // With boundary alerts off the status still changes, but nothing plays and guide-back
        // still opens its page.
        assertEquals("ALERT: You are out of bounds!", status(navigation));
        assertFalse(sounding());
        click(navigation, R.id.guideback_button, BackToBoundaryPage.class);
    }

    @Test
    public void guideBackPointsFromOutsideToTheStartAndCloses() {
        NavigationPage navigation = navigate();
        navigation.findViewById(R.id.simulationButton).performClick();
        idle(3100);
        // Opening guide-back silences the out-of-bounds alarm.
        BackToBoundaryPage back = click(navigation, R.id.guideback_button, BackToBoundaryPage.class);
        assertFalse(sounding());
        Intent sent = back.getIntent();
        Location out = new Location("");
        out.setLatitude(sent.getDoubleExtra("oob_lat", 0));
        out.setLongitude(sent.getDoubleExtra("oob_lng", 0));
        Location in = new Location("");
        in.setLatitude(37.4275f);
        in.setLongitude(-122.1697f);
        // ib_lat is the start that the walk left from, sent as a double.
        assertEquals(37.4275f, sent.getDoubleExtra("ib_lat", 0), 1e-9);
        assertTrue(out.getLongitude() > in.getLongitude());
        // The guide-back compass points from the out-of-bounds spot back to the start.
        assertArrowPoints(back, 30, out, in);
        assertFalse(back.isFinishing());
        // The page finishes itself within 5000 ms of opening.
        idle(5000);
        assertTrue(back.isFinishing());
    }

    @Test
    public void markerWalksAlongTheGreatCircle() {
        LatLngInterpolator walk = new LatLngInterpolator.Spherical();
        LatLng start = new LatLng(60, 0);
        LatLng end = new LatLng(60, 180);
        // At fractions 0 and 1 the end points come back; (60,0) to (60,180) is a 60° arc over the
        // pole, so its midpoint is latitude 90.
        assertEquals(60, walk.interpolate(0, start, end).latitude, 1e-9);
        assertEquals(-180, walk.interpolate(1, start, end).longitude, 1e-9);
        assertEquals(90, walk.interpolate(0.5f, start, end).latitude, 1e-6);
        // On the equator a 90° arc halves to longitude 45 with latitude unchanged.
        LatLng quarter = walk.interpolate(0.5f, new LatLng(0, 0), new LatLng(0, 90));
        assertEquals(0, quarter.latitude, 1e-9);
        assertEquals(45, quarter.longitude, 1e-6);
    }

    @Test
    public void reachingTheDestinationEndsTheTrip() {
        NavigationPage navigation = navigate();
        GoogleMap map = map(navigation);
        navigation.findViewById(R.id.destSimulationButton).performClick();
        idle(3100);
        assertEquals(37.43, walker(map).latitude, 1e-4);
        assertEquals(-122.17, walker(map).longitude, 1e-4);
        assertEquals("You've reached your destination", status(navigation));
        // Arrival plays a sound until End trip returns to the landing page.
        assertTrue(sounding());
        click(navigation, R.id.endtrip_button, LandingPage.class);
        assertFalse(sounding());
    }

    /** Ending a walk before it arrives cancels its arrival. */
    @Test
    public void endingBeforeArrivalCancelsTheAlert() {
        NavigationPage navigation = navigate();
        GoogleMap map = map(navigation);
        // Both walks are ended right after they start; after their full run time neither arrival
        // fires, no alert button shows and the marker is back at the start.
        for (int walk : new int[] {R.id.destSimulationButton, R.id.unsafeSimulationButton}) {
            navigation.findViewById(walk).performClick();
            navigation.findViewById(R.id.endSimulationButton).performClick();
            idle(3100);
            assertEquals("You are currently in-bounds.", status(navigation));
            assertEquals(View.GONE, navigation.findViewById(R.id.endtrip_button).getVisibility());
            assertEquals(View.GONE, navigation.findViewById(R.id.okayButton).getVisibility());
            assertFalse(sounding());
            assertEquals(37.4275, walker(map).latitude, 1e-4);
        }
    }

    @Test
    public void unsafeAreaOffersTheUnsafeFilter() {
        NavigationPage navigation = navigate();
        GoogleMap map = map(navigation);
        navigation.findViewById(R.id.unsafeSimulationButton).performClick();
        idle(3100);
        // The unsafe walk ends at a fixed point, not at one taken from the boundary.
        assertEquals(37.588141, walker(map).latitude, 1e-5);
        assertEquals(-122.376448, walker(map).longitude, 1e-5);
        assertEquals("Entered unsafe (low light) area", status(navigation));
        assertTrue(sounding());
        // Turning the filter on from the alert sets bit 3, unsafe, giving style_00010, and checks
        // that toggle.
        navigation.findViewById(R.id.turnfilterButton).performClick();
        assertFalse(sounding());
        assertEquals("Turned on Unsafe Filter!", status(navigation));
        assertEquals(style("style_00010"), map.getMapStyle());
        assertTrue(((ToggleButton) navigation.findViewById(R.id.unsafe)).isChecked());
        assertEquals(View.GONE, navigation.findViewById(R.id.okayButton).getVisibility());

        // with the filter already on, only Okay is offered
        navigation.findViewById(R.id.endSimulationButton).performClick();
        idle(2100);
        // A second entry with the filter already on hides the turn-on choice.
        navigation.findViewById(R.id.unsafeSimulationButton).performClick();
        idle(3100);
        assertEquals(View.GONE, navigation.findViewById(R.id.turnfilterButton).getVisibility());
        navigation.findViewById(R.id.okayButton).performClick();
        assertEquals("Okay- Stay Safe!", status(navigation));
        assertFalse(sounding());
    }

    @Test
    public void settingsKeepThePositionDestinationAndMap() {
        DrawPage draw = drawAround("37.45", "-122.18");
        // Moves the start inside the boundary first, so navigation begins away from the fixed
        // 37.4275 start.
        draw.findViewById(R.id.goButton).performClick();
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        NavigationPage navigation = click(draw, R.id.goButton, NavigationPage.class);
        GoogleMap before = map(navigation);
        // page "nav" makes apply return to NavigationPage instead of the landing page.
        SettingsPage settings = click(navigation, R.id.settingsButton, SettingsPage.class);
        assertEquals("nav", settings.getIntent().getStringExtra("page"));
        ((CheckBox) settings.findViewById(R.id.safetyCheck)).setChecked(false);
        // Only safety alerts are turned off; the other settings must come back unchanged.
        NavigationPage again = click(settings, R.id.applyButton, NavigationPage.class);
        GoogleMap after = map(again);

        assertFalse(again.safetyChecked);
        assertTrue(again.boundaryChecked);
        // The walker and destination markers reappear where they were.
        for (int i = 0; i < 2; i++) {
            Marker was = before.getMarkers().get(i);
            Marker is = after.getMarkers().get(i);
            assertEquals(was.getPosition().latitude, is.getPosition().latitude, 1e-6);
            assertEquals(was.getPosition().longitude, is.getPosition().longitude, 1e-6);
        }
        // Shows that the moved start, not the fixed one, was carried through settings.
        assertNotEquals(37.4275, walker(after).latitude, 1e-3);
        assertEquals(before.getPolygons().get(0).getPoints(), after.getPolygons().get(0).getPoints());
        assertEquals(before.getMapStyle(), after.getMapStyle());
        assertEquals(before.getCameraPosition().zoom, after.getCameraPosition().zoom, 0);
    }
}
