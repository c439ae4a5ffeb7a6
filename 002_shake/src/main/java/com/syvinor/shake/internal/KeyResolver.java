package com.syvinor.shake.internal;

/**
 * Maps a command string to a TimeFrame.
 */
public interface KeyResolver {
    TimeFrame resolve(String command);
}
