/*
 * Draws a compass needle bitmap rotated by the device heading, which is computed from
 * accelerometer and magnetic field readings. setupView must be called first: it inflates the
 * layout, loads the needle, creates the sensor holder, looks up the sensors and registers this
 * view as their listener. onDraw and the sensor methods assume needle and sensor are already set.
 * pause and resume unregister and re-register the listeners, and each new heading passes through
 * setNorthOrientation, which redraws only when the angle changes.
 */
package com.teldatec.cdn.activity.component.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.teldatec.cdn.activity.R;

import java.util.List;

public class CompassView extends RelativeLayout implements SensorEventListener {

    protected Bitmap needle;
    protected SensorParams sensor;

    /**
     * Heading in degrees, roughly -180 to 180 as derived from getOrientation; 0 means the device
     * points north.
     */
    protected float northOrientation = 0;
    protected SensorManager sensorManager;
    protected Context context;
    protected int pivotX;
    protected int pivotY;

    /**
     * Holds the sensors found and the latest readings. isSensorReady marks that a fresh magnetic
     * reading arrived since the last heading was computed.
     */
    protected class SensorParams {
        protected float[] accValues;
        protected float[] magValues;
        protected Sensor sensorAccelerometer;
        protected Sensor sensorOrientation;
        protected Sensor sensorMagnetic;
        protected boolean isSensorReady = false;
    }


    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public float getNorthOrientation() {
        return northOrientation;
    }

    protected void initSensor(){
        // Each sensor is registered only if setupSensor found one of that type. The sensor holder
        // must already exist.
        if(sensor.sensorOrientation != null)
            sensorManager.registerListener(this, sensor.sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        if(sensor.sensorAccelerometer != null)
            sensorManager.registerListener(this, sensor.sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if(sensor.sensorMagnetic != null)
            sensorManager.registerListener(this, sensor.sensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.save();
        // These hold the full width and height, not the center; the halves are taken below. For a
        // 200 px wide view and a 60 px needle, x = (200 - 60) / 2 = 70 and the pivot is at 100.
        int centerX = getMeasuredWidth();
        int centerY = getMeasuredHeight();
        int x = (centerX - needle.getWidth()) / 2;
        int y = (centerY - needle.getHeight()) / 2;

        // Rotate the needle around the center of the view
        canvas.rotate(-northOrientation, centerX/2, centerY/2);
        // Drawn after the canvas rotation, so with a heading of 90 degrees the needle turns 90
        // degrees counterclockwise and keeps pointing north.
        canvas.drawBitmap(needle, x, y, null);
        canvas.restore();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types, such as the orientation sensor, match no case and only
        // reach the check below.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Readings are cloned because the framework may reuse the event's values array.
                sensor.accValues = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                sensor.magValues = event.values.clone();
                // Only magnetic readings flag new data, so the heading is recomputed once per
                // magnetic update, and only after at least one accelerometer reading has arrived.
                sensor.isSensorReady = true;
                break;
        }
        if (sensor.accValues != null && sensor.magValues != null && sensor.isSensorReady) {

            // Cleared first, so later accelerometer-only events do not recompute the same heading.
            sensor.isSensorReady = false;

            float[] R = new float[16];
            float I[] = new float[16];
            SensorManager.getRotationMatrix(R, I, sensor.accValues, sensor.magValues);
            float[] values = new float[3];
            // values[0] receives the azimuth in radians; for example, 1.5708 becomes about 90
            // degrees below.
            SensorManager.getOrientation(R, values);
            // angle in rad

            // convert from radians to degrees
            setNorthOrientation((float) (values[0] * 57.29577951308232));
        }
    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void pause(){
        releaseSensor();
    }

    protected void releaseSensor(){
        sensorManager.unregisterListener(this);
    }

    public void resume(){
        initSensor();
    }

    public void setNorthOrientation(float northOrientation) {
        // Skipping identical values avoids redrawing when the heading has not changed.
        if(northOrientation != this.northOrientation){
            this.northOrientation = northOrientation;
            invalidate();
        }
    }

    protected void setupSensor(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // The first sensor of each type is used. An empty list leaves that field null, so
        // initSensor skips it.
        List<Sensor> orientationList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        List<Sensor> accelerometerList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        List<Sensor> magneticList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

        if(orientationList.size() > 0)
            sensor.sensorOrientation = orientationList.get(0);

        if(accelerometerList.size() > 0)
            sensor.sensorAccelerometer = accelerometerList.get(0);

        if(magneticList.size() > 0)
            sensor.sensorMagnetic = magneticList.get(0);
    }

    public void setupView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_map_compass, this);

        needle = BitmapFactory.decodeResource(getResources(), R.drawable.agence_compass);

        // Layouts skip onDraw by default, and this enables the needle drawing.
        setWillNotDraw(false);
        sensor = new SensorParams();
        // Order matters: the holder must exist before setupSensor fills it, and initSensor needs
        // the sensors found there.
        setupSensor();
        initSensor();
    }
}
