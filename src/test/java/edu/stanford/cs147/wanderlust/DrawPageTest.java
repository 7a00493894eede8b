/*
 * Tests DrawPage by reaching it through the landing and map pages, drawing strokes on its drawer
 * view and reading back the map's markers and polygons, the toggle states and any alert dialog.
 * The cases cover a stroke that encloses the destination and one that misses it, and the pencil,
 * move and clear controls. They also cover moving the start point inside the boundary, a boundary
 * across longitude 180, and recreation while a dialog is up.
 */
package edu.stanford.cs147.wanderlust;

import static edu.stanford.cs147.wanderlust.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawPageTest {

    private static boolean checked(DrawPage draw, int id) {
        return ((CompoundButton) draw.findViewById(id)).isChecked();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was ever built or the latest one is dismissed, so assertNull means
        // no alert is up.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void strokeBecomesTheShadedBoundary() {
        DrawPage draw = drawAround("37.43", "-122.17");
        GoogleMap map = map(draw);
        // Two markers, the destination and the current position; two polygons, the drawn boundary
        // and the shade around it.
        assertEquals(2, map.getMarkers().size());
        assertEquals(2, map.getPolygons().size());
        List<LatLng> boundary = map.getPolygons().get(0).getPoints();
        // The lift point repeats the first one, so five stroke points give four boundary vertices.
        assertEquals(4, boundary.size());
        // (260, 60) lies north-east of the middle, where the destination is
        assertTrue(boundary.get(0).latitude > 37.43 && boundary.get(0).longitude > -122.17);
        assertTrue(boundary.get(2).latitude < 37.43 && boundary.get(2).longitude < -122.17);
        // The second polygon darkens the map, with the boundary cut out of it as its hole.
        PolygonOptions shade = map.getPolygons().get(1);
        assertEquals(ContextCompat.getColor(draw, R.color.transparentblack), shade.getFillColor());
        assertEquals(boundary, shade.getHoles().get(0));
        // After a stroke the drawer view is hidden, so touches reach the map again.
        assertEquals(View.GONE, draw.findViewById(R.id.drawer_view).getVisibility());
        assertNull(dialogMessage());
    }

    @Test
    public void pencilMoveAndClearFollowTheListeners() {
        DrawPage draw = drawAround("37.43", "-122.17");
        GoogleMap map = map(draw);
        assertFalse(checked(draw, R.id.draw_switch));
        assertTrue(checked(draw, R.id.drawMove));

        // The pencil removes the shown boundary and brings the drawer back; the markers stay.
        draw.findViewById(R.id.drawPencil).performClick();
        assertTrue(checked(draw, R.id.draw_switch));
        assertFalse(checked(draw, R.id.drawMove));
        assertEquals(View.VISIBLE, draw.findViewById(R.id.drawer_view).getVisibility());
        assertTrue(map.getPolygons().isEmpty());
        assertEquals(2, map.getMarkers().size());

        draw.findViewById(R.id.drawMove).performClick();
        assertFalse(checked(draw, R.id.draw_switch));
        assertEquals(View.GONE, draw.findViewById(R.id.drawer_view).getVisibility());

        draw.findViewById(R.id.clearButton).performClick();
        assertTrue(map.getPolygons().isEmpty());
        assertTrue(checked(draw, R.id.draw_switch));
        // With the boundary cleared, Go refuses to start because the current position lies in no
        // boundary.
        draw.findViewById(R.id.goButton).performClick();
        idle(0);
        assertEquals("You must be inside of the wander boundary to begin your journey!", dialogMessage());
    }

    @Test
    public void destinationOutsideTheStrokeAsksToRedraw() {
        DrawPage draw = click(openMap(launch(), "37.43", "-122.17"), R.id.drawButton, DrawPage.class);
        stroke(draw, CORNER);
        assertEquals("Destination is not included in your boundary. Do you want to continue?", dialogMessage());
        // The negative answer discards the stroke and returns to drawing mode with the drawer
        // visible.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(checked(draw, R.id.draw_switch));
        assertTrue(map(draw).getPolygons().isEmpty());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.drawer_view).getVisibility());
    }

    @Test
    public void goStartsNavigationFromInsideTheBoundary() {
        DrawPage draw = drawAround("37.43", "-122.17");
        NavigationPage navigation = click(draw, R.id.goButton, NavigationPage.class);
        Intent sent = navigation.getIntent();
        // The fixed start 37.4275 lies inside the box around 37.43, roughly 37.424 to 37.436, so
        // it is sent unchanged.
        assertEquals(37.4275f, sent.getFloatExtra("curr_lat", 0), 1e-4);
        assertEquals(37.43f, sent.getFloatExtra("dest_lat", 0), 1e-4);
        assertEquals(-122.17f, sent.getFloatExtra("dest_lng", 0), 1e-4);
        assertEquals(4, sent.getParcelableArrayListExtra("polygon").size());
        // No filter was turned on the map page, so the unfiltered style name is passed on.
        assertEquals("style_00000", sent.getStringExtra("mapName"));
        assertTrue(sent.getBooleanExtra("setDestination", false));
        // 15 is the same zoom the map page's camera uses.
        assertEquals(15f, sent.getFloatExtra("zoomLevel", 0), 0);
    }

    /** The box spans about 0.006 degrees north and south of the destination. */
    @Test
    public void okayMovesThePositionInsideBelowTheNorthEdge() {
        // With the destination at 37.45 the box starts near 37.444 on the south, so the start at
        // 37.4275 is outside and Go warns.
        DrawPage draw = drawAround("37.45", "-122.17");
        draw.findViewById(R.id.goButton).performClick();
        idle(0);
        assertEquals("You must be inside of the wander boundary to begin your journey!", dialogMessage());
        // Okay moves the start to 0.002 degrees below the north edge at the destination's
        // longitude; a north edge near 37.456 gives currLat near 37.454.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        double north = map(draw).getPolygons().get(0).getPoints().get(0).latitude;
        assertEquals(north - 0.002, draw.currLat, 2e-4);
        assertEquals(-122.17, draw.currLng, 1e-5);

        // The second Go passes the check and sends the moved position.
        Intent sent = click(draw, R.id.goButton, NavigationPage.class).getIntent();
        assertEquals(north - 0.002, sent.getFloatExtra("curr_lat", 0), 2e-4);
    }

    /** Box edges that cross longitude 180 are shifted to the destination's side before the ray test. */
    @Test
    public void boundaryAcrossTheAntimeridianContainsWhatItSurrounds() {
        // At 179.999 the box's east side wraps past 180 into negative longitudes, which the
        // first-vertex check confirms.
        DrawPage draw = drawAround("0", "179.999");
        List<LatLng> boundary = map(draw).getPolygons().get(0).getPoints();
        assertTrue(boundary.get(0).longitude < 0 && boundary.get(2).longitude > 0);
        assertNull(dialogMessage());
        // Checked directly as well as through the missing warning dialog.
        assertTrue(draw.boundaryContainsDestination());

        draw.findViewById(R.id.goButton).performClick();
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The moved start keeps the destination's longitude even across the seam.
        assertEquals(boundary.get(0).latitude - 0.002, draw.currLat, 2e-4);
        assertEquals(179.999, draw.currLng, 1e-4);
    }

    /** Turning the phone with the dialog up brings the page back before its map, dialog still working. */
    @Test
    public void recreatedWithTheDialogShownKeepsIt() {
        Intent sent = click(openMap(launch(), "37.43", "-122.17"), R.id.drawButton, DrawPage.class).getIntent();
        // Built by hand from the sent intent so that the controller can recreate this same page.
        ActivityController<DrawPage> controller = Robolectric.buildActivity(DrawPage.class, sent).setup();
        stroke(controller.get(), CORNER);
        // recreate runs the save and restore cycle; drawing mode, both markers and the dialog must
        // come back.
        DrawPage draw = controller.recreate().get();
        idle(0);
        assertTrue(checked(draw, R.id.draw_switch));
        assertEquals(2, map(draw).getMarkers().size());
        assertEquals("Destination is not included in your boundary. Do you want to continue?", dialogMessage());
        // Toggling move before answering shows that the restored dialog's negative button still
        // returns to drawing mode.
        draw.findViewById(R.id.drawMove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(checked(draw, R.id.draw_switch));
    }
}
