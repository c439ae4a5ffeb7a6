/*
 * Cellular radio technologies, each carrying a display string that toString and getValue return,
 * e.g. LTE gives "LTE" and CDMAEVDOREVA gives "CDMAEVDORevA".
 */
package com.syvinor.shake.internal.data.deviceinfo;

import androidx.annotation.NonNull;

public enum CellularNetworkType {

    /**
     * The string here is "1xRTT", which is spelled differently from the constant.
     */
    RTTx1("1xRTT"),
    CDMA1X("CDMA1x"),
    EDGE("Edge"),
    CDMAEVDOREV0("CDMAEVDORev0"),
    CDMAEVDOREVA("CDMAEVDORevA"),
    GPRS("GPRS"),
    HSDPA("HSDPA"),
    HSPA("HSPA"),
    HSUPA("HSUPA"),
    UMTS("UMTS"),
    HRPD("HRPD"),
    CDMAEVDOREVB("CDMAEVDORevB"),
    HSPAP("HSPAP"),
    IDEN("IDEN"),
    LTE("LTE"),
    NR("NR");

    private final String value;

    CellularNetworkType(String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }

    public String getValue() {
        return value;
    }

}
