/*
 * Cellular radio technologies paired with display strings, which both toString and getValue
 * return, so EDGE prints as "Edge".
 */
package com.syvinor.shake.internal.domain.models.deviceinfo;

import androidx.annotation.NonNull;

public enum CellularNetworkType {

    /**
     * The constant is named RTTx1 because a Java identifier cannot start with a digit, while its
     * string stays "1xRTT".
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
