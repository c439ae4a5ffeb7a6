/*
 * Wraps the three SensorManager calls that the shake detector relies on, so code can depend on
 * this interface instead of the system service.
 */
package com.syvinor.shake.internal;

import android.hardware.Sensor;

public interface SensorGateway {

    /**
     * @see android.hardware.SensorManager#getDefaultSensor
     */
    Sensor getDefaultSensor(int type);

    /**
     * @see android.hardware.SensorManager#registerListener
     */
    void registerListener(ShakeDetector listener, Sensor sensor, int samplingPeriodUs);

    /**
     * @see android.hardware.SensorManager#unregisterListener
     */
    void unregisterListener(ShakeDetector listener, Sensor sensor);

}
