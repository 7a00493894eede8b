/*
 * Opens two activities directly and checks that each puts exactly one root view under the content
 * frame and that it is shown.
 */
package edu.stanford.cs147.wanderlust;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both need the manifest's Theme.AppCompat to open at all. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatScreensTest {

    private static void assertShowsItsLayout(Activity screen) {
        // android.R.id.content is the frame that setContentView fills; one shown child means the
        // layout was inflated and attached.
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0).isShown());
    }

    @Test
    public void outOfBoundsSimulationShowsItsLayout() {
        assertShowsItsLayout(Robolectric.setupActivity(OutOfBoundsSimulation.class));
    }

    @Test
    public void slideUpPanelTestShowsItsLayout() {
        assertShowsItsLayout(Robolectric.setupActivity(SlideUpPanelTest.class));
    }
}
