package com.syvinor.shake.internal;

/**
 * Maps a date string to a TimeFrame.
 */
public interface TimeFrameResolver {
    /**
     * TicketDataMapper passes a ticket's last activity and stores the result as a string.
     */
    TimeFrame resolve(String date);
}
