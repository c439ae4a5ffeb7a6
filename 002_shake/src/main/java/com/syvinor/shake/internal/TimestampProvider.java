/*
 * Supplies DateUtils.currentTimestamp() wherever a TimestampSupplier is expected.
 */
package com.syvinor.shake.internal;

public class TimestampProvider implements TimestampSupplier {

    @Override
    public String getValue() {
        return DateUtils.currentTimestamp();
    }
}
