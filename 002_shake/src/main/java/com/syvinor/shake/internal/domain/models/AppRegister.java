/*
 * Mutable Gson data object carrying four values, each mapped to a snake_case JSON key through
 * @SerializedName; callers fill it with setters before serialization or read it back with getters
 * after parsing.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppRegister {

    @Expose
    @SerializedName("bundle_id")
    private String bundleId;

    @Expose
    @SerializedName("os")
    private String os;

    @Expose
    @SerializedName("platform")
    private String platform;

    /**
     * As a primitive, this field defaults to false and is written even when never set, while unset
     * String fields stay null.
     */
    @Expose
    @SerializedName("check_archived")
    private boolean checkArchived;

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean getCheckArchived() {
        return checkArchived;
    }

    public void setCheckArchived(boolean checkArchived) {
        this.checkArchived = checkArchived;
    }


}
