package com.syvinor.shake.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while started and tells its listener when the device is shaken
 * harder than the shake level.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * Readings closer together than 100 ms are skipped, so each speed is measured over at least
     * that long.
     */
    private static final long MIN_INTERVAL_NANOS = 100_000_000L;

    private final Listener listener;

    private SensorGateway gateway;

    private Sensor sensor;

    private double shakeLevel;

    /**
     * False until the first reading after start arrives; that reading only sets the baseline and
     * is never compared.
     */
    private boolean hasReading;

    private long lastTimestamp;

    private float lastSum;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    public void start(SensorGateway gateway) {
        // Already listening; a second registration would double every reading.
        if (this.gateway != null) {
            return;
        }
        Sensor accelerometer = gateway.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer cannot be shaken to report.
        if (accelerometer == null) {
            return;
        }
        this.gateway = gateway;
        this.sensor = accelerometer;
        // Reset so the first reading after a restart sets a new baseline instead of being compared
        // with one from before the stop.
        hasReading = false;
        gateway.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (gateway != null) {
            gateway.unregisterListener(this, sensor);
            // Clearing the gateway is what lets a later start register again.
            gateway = null;
        }
    }

    public void setShakeLevel(double shakeLevel) {
        this.shakeLevel = shakeLevel;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The three axes are summed, so equal and opposite changes on two axes cancel out.
        float sum = event.values[0] + event.values[1] + event.values[2];
        if (!hasReading) {
            hasReading = true;
            lastTimestamp = event.timestamp;
            lastSum = sum;
            return;
        }

        long elapsed = event.timestamp - lastTimestamp;
        if (elapsed < MIN_INTERVAL_NANOS) {
            return;
        }
        // The change of the summed acceleration per millisecond, times 10000: a change of 6 m/s²
        // within 100 ms gives 600, the default shake level.
        double speed = Math.abs(sum - lastSum) / (elapsed / 1_000_000d) * 10000;
        // The baseline moves only once a speed is measured, so skipped readings do not shorten the
        // next interval.
        lastTimestamp = event.timestamp;
        lastSum = sum;

        // Strictly greater; the level is 0 until set, so then any change at all fires.
        if (speed > shakeLevel) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface Listener {
        void onShake();
    }
}
