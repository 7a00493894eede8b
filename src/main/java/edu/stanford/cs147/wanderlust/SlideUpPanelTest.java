/*
 * Activity that only inflates the slide-up panel test layout and adds no behavior of its own.
 */
package edu.stanford.cs147.wanderlust;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SlideUpPanelTest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_up_panel_test);
    }
}
