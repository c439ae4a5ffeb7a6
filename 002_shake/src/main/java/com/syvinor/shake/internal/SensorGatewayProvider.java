/*
 * Builds SensorGateway instances that pass each call unchanged to the SensorManager looked up once
 * from the given Context. ShakeDetector is passed where SensorManager expects a
 * SensorEventListener, so it must implement that interface.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Provider for sensor gateway.
 */
public class SensorGatewayProvider {

    private final SensorManager sensorManager;

    public SensorGatewayProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public SensorGateway createSensorGateway() {
        return new SensorGateway() {

            @Override
            public Sensor getDefaultSensor(int type) {
                // Returns null when the device has no sensor of this type.
                return sensorManager.getDefaultSensor(type);
            }

            @Override
            public void registerListener(ShakeDetector listener, Sensor sensor, int samplingPeriodUs) {
                // The boolean that SensorManager returns, false when registration fails, is not
                // passed on by this method.
                sensorManager.registerListener(listener, sensor, samplingPeriodUs);
            }

            @Override
            public void unregisterListener(ShakeDetector listener, Sensor sensor) {
                sensorManager.unregisterListener(listener, sensor);
            }

        };
    }

}
