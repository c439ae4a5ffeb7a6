/*
 * Holds one network sample, set in full by its constructor, including the inherited timeOccurred.
 * It has no setters, so a sample does not change after it is built; Gson writes it as network_type
 * and ssid.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Network sample: the connection type and, on Wi-Fi, the network name.
 */
public class NetworkUsage extends TimeOccurred {

    @Expose
    @SerializedName("network_type")
    private String networkType;

    @Expose
    @SerializedName("ssid")
    private String ssid;

    public NetworkUsage(String networkType, String ssid, String timeOccurred) {
        this.networkType = networkType;
        this.ssid = ssid;
        this.timeOccurred = timeOccurred;
    }
}
