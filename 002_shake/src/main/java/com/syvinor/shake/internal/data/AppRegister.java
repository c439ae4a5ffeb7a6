/*
 * Holds the bundle id, OS, platform and an archive-check flag, which Gson writes under the
 * snake_case keys on each field. It has no logic and, unlike the other models here, does not
 * implement Serializable.
 */
package com.syvinor.shake.internal.data;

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
     * This is a primitive boolean, so it is false until set and is written even when unset, since
     * it can't be null.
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
