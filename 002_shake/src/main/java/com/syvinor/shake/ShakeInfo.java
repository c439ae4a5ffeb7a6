package com.syvinor.shake;

/**
 * Which SDK build reports: the platform (a wrapper SDK sets its own) and the SDK version.
 */
public class ShakeInfo {
    private String platform;
    private String versionName;
    /**
     * The version code is held as a String, not a number. Each field stays null until its setter
     * is called.
     */
    private String versionCode;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
