package edu.stanford.cs147.wanderlust;

import android.app.Activity;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Compass screen that turns the image toward the in-bounds location as seen from the out-of-bounds
 * location. It closes itself five seconds after a resume.
 */
public class BackToBoundaryPage extends Activity implements SensorEventListener {

    GeomagneticField geoField;

    private ImageView image;
    private SensorManager mSensorManager;
    private float currentDegree = 0f;
    private Location outOfBoundsLocation = new Location("A");
    private Location inBoundsLocation = new Location("B");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_to_boundary_page);

        // our compass image
        image = (ImageView) findViewById(R.id.imageViewCompass);

        // initialize your android device sensor capabilities
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // extract location/boundary info from intent
        Intent intent = getIntent();
        // Missing extras fall back to latitude and longitude 0. No altitude is ever set, so the
        // geomagnetic field is taken at the Location's default altitude.
        outOfBoundsLocation.setLatitude(intent.getDoubleExtra("oob_lat", 0));
        outOfBoundsLocation.setLongitude(intent.getDoubleExtra("oob_lng", 0));
        inBoundsLocation.setLatitude(intent.getDoubleExtra("ib_lat", 0));
        inBoundsLocation.setLongitude(intent.getDoubleExtra("ib_lng", 0));

        // help calculate the compass reading taking into account magnetic declination
        geoField = new GeomagneticField(
                Double.valueOf(outOfBoundsLocation.getLatitude()).floatValue(),
                Double.valueOf(outOfBoundsLocation.getLongitude()).floatValue(),
                Double.valueOf(outOfBoundsLocation.getAltitude()).floatValue(),
                System.currentTimeMillis()
        );
    }

    /**
     * The listener is registered here and removed in onPause, so sensor updates arrive only while
     * the page is visible. Each resume queues another finish() 5000 ms later, and ones queued
     * earlier are not cancelled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register this class as a listener for the orientation sensor
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);

        // after a time limit, close this page automatically
        image.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister listener
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // not using
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // create a rotation animation (reverse turn degree degrees)
        float degree = Math.round(sensorEvent.values[0]);    // degree of device (0 == North)
        // The reading is rounded to whole degrees. Adding the declination turns it into a heading
        // from true north, the same reference bearingTo uses.
        degree += geoField.getDeclination();    // adjust with magnetic declination
        // bearingTo gives degrees east of true north, in the range -180..180.
        float bearing = outOfBoundsLocation.bearingTo(inBoundsLocation);    // based on angle to the in-bounds location
        // This is heading minus bearing. Example: heading 30 and bearing 90 give -60, which
        // normalizes to 300. The image is then turned to -300, the same as 60 degrees clockwise,
        // toward the target.
        degree = (bearing - degree) * -1;
        degree = normalizeDegree(degree);
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(120);

        // keep the final rotation after the animation ends
        ra.setFillAfter(true);

        // Start the animation
        image.startAnimation(ra);
        // Kept so the next animation starts where this one ended instead of jumping back to 0.
        currentDegree = -degree;
    }

    // values outside [0, 180] are shifted by a full turn
    private float normalizeDegree(float value){
        // Example: -90 becomes 270, which is the same direction.
        if(value >= 0.0f && value <= 180.0f){
            return value;
        }else{
            return 180 + (180 + value);
        }
    }
}
