/*
 * Test helpers that walk through the app the way a user would under Robolectric. They launch the
 * home activity, type into fields, click, and start whichever activity the click asked for with
 * exactly the intent it sent. Helpers chain, so drawAround builds the landing → map → draw path
 * and leaves a stroked boundary. Map callbacks and posted work run only when idle advances the
 * paused main looper, so callers idle after each action before reading results.
 */
package edu.stanford.cs147.wanderlust;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Scanner;

/** Drives the app as a user does: each page is started with the intent that the page before it sent. */
final class App {

    /** A box around the middle of the 320 x 470 map: the lift point closes it at the top left. */
    static final int[][] BOX = {{60, 60}, {260, 60}, {260, 410}, {60, 410}, {60, 60}};
    /** A box in the top left corner, away from the middle where the camera's target is. */
    static final int[][] CORNER = {{20, 20}, {80, 20}, {80, 80}, {20, 80}, {20, 20}};

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the lifecycle through resume and visible, so the layout and the map fragment
        // exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks a control and starts the activity it sent an intent for. */
    static <T extends Activity> T click(Activity page, int id, Class<T> next) {
        page.findViewById(id).performClick();
        // Runs anything the click posted before the started intent is read.
        idle(0);
        Intent intent = shadowOf(page).getNextStartedActivity();
        // Fails instead of building a page from a mismatched intent; if no activity was started,
        // the intent is null and getComponent throws.
        if (!intent.getComponent().getClassName().equals(next.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return start(next, intent);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    static GoogleMap map(FragmentActivity page) {
        // A one-element array lets the anonymous callback hand the map out; it stays null if the
        // callback has not run by the time of the idle.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // The fragment delivers the map through the looper, so map[0] is set only after this idle.
        idle(0);
        return map[0];
    }

    /** A finger down on the first point, moved through the middle ones and lifted on the last. */
    static void stroke(DrawPage page, int[][] points) {
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and the rest ACTION_MOVE; the
            // event time is the index, so the five BOX points span times 0 to 4.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            page.findViewById(R.id.drawer_view).dispatchTouchEvent(
                    MotionEvent.obtain(0, i, action, points[i][0], points[i][1], 0));
        }
        idle(0);
    }

    static LandingPage launch() {
        // The package's launcher intent carries no extras, so the landing page starts with every
        // toggle at its default.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("edu.stanford.cs147.wanderlust");
        return start(LandingPage.class, launch);
    }

    static MapsActivity openMap(LandingPage landing, String lat, String lng) {
        // The name becomes the destination marker's title on the map.
        type(landing, R.id.destinationName, "Main Quad");
        type(landing, R.id.destinationLat, lat);
        type(landing, R.id.destinationLng, lng);
        return click(landing, R.id.goButton, MapsActivity.class);
    }

    /** Launcher → destination → map → a drawn box around it. */
    static DrawPage drawAround(String lat, String lng) {
        DrawPage draw = click(openMap(launch(), lat, lng), R.id.drawButton, DrawPage.class);
        stroke(draw, BOX);
        return draw;
    }

    static String style(String name) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // getIdentifier returns 0 for an unknown name, and openRawResource then throws, so a
        // missing style fails the test.
        int id = resources.getIdentifier(name, "raw", "edu.stanford.cs147.wanderlust");
        // The \A delimiter matches only at the start of input, so next() returns the whole raw
        // resource as one string to compare with the map's style.
        return new Scanner(resources.openRawResource(id)).useDelimiter("\\A").next();
    }
}
