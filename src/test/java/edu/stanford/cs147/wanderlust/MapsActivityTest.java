/*
 * Checks that the map page's five filter toggles pick one of 32 raw map styles, named by one digit
 * per toggle in TOGGLES order. It also checks that the chosen name travels to the draw page and
 * that a tap made before the map is ready still takes effect.
 */
package edu.stanford.cs147.wanderlust;

import static edu.stanford.cs147.wanderlust.App.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private static final int[] TOGGLES = {R.id.shopping, R.id.neighborhood, R.id.food, R.id.unsafe, R.id.tourist};

    /** Flipping one toggle at a time in Gray-code order passes through all 32 styles. */
    @Test
    public void everyFilterCombinationLoadsItsOwnStyle() {
        MapsActivity maps = openMap(launch(), "37.43", "-122.17");
        GoogleMap map = map(maps);
        assertEquals(style("style_00000"), map.getMapStyle());
        int bits = 0;
        for (int i = 1; i < 32; i++) {
            // The trailing-zero count of i is the one bit that changes from Gray code i-1 to Gray
            // code i; for example i=4 flips filter 2, food, so bits visits every 5-bit value once.
            int filter = Integer.numberOfTrailingZeros(i);
            maps.findViewById(TOGGLES[filter]).performClick();
            bits ^= 1 << filter;
            StringBuilder name = new StringBuilder("style_");
            for (int f = 0; f < 5; f++) {
                // Bit f becomes digit f, so TOGGLES[0], shopping, is the first digit after
                // "style_".
                name.append((bits >> f & 1) == 1 ? '1' : '0');
            }
            assertEquals(name.toString(), style(name.toString()), map.getMapStyle());
        }
        DrawPage draw = click(maps, R.id.drawButton, DrawPage.class);
        // After 31 steps the Gray code ends at 10000, leaving only tourist on, which is
        // style_00001.
        assertEquals("style_00001", draw.getIntent().getStringExtra("mapName"));
        assertEquals(style("style_00001"), map(draw).getMapStyle());
    }

    /** A filter tapped before the map is ready is the style the map opens with. */
    @Test
    public void filterTappedBeforeTheMapIsReadyIsItsFirstStyle() {
        Intent sent = openMap(launch(), "37.43", "-122.17").getIntent();
        // Built without setup's later steps or any idle, so the click happens before map() lets
        // the map callback run.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, sent).create().start().resume().get();
        maps.findViewById(R.id.unsafe).performClick();
        assertEquals(style("style_00010"), map(maps).getMapStyle());
    }
}
