/*
 * Shows the out-of-bounds simulation layout when created; it keeps no state and handles no input.
 */
package edu.stanford.cs147.wanderlust;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class OutOfBoundsSimulation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_of_bounds_simulation);
    }

}
