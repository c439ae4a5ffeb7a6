package com.syvinor.shake;

import androidx.annotation.Keep;

@Keep
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR;

    public String getLogLetter() {
        // toString() returns the constant name for this enum, e.g. "WARN" gives "W".
        // First character of level name
        return toString().substring(0, 1);
    }
}
