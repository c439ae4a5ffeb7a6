package com.syvinor.shake.internal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats date as time ago format.
 * E.g. '1m' for 1 minute ago.
 */
public final class TimeAgoFormatter implements TimeFrameResolver {

    private Date parseDate(String date) {
        // Parsed in the device default time zone; any null or unparsable input gives a null
        // result.
        var dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());

        if (date == null) {
            return null;
        }

        try {
            // The six fraction digits are microseconds; only the first three are milliseconds.
            var parsed = dateFormat.parse(date.replaceFirst("(\\.\\d{3})\\d{3}", "$1"));
            if (parsed == null) {
                return null;
            }

            return new Date(parsed.getTime());
        } catch (ParseException ignored) {

        }

        return null;
    }

    /**
     * Formats date as time ago format.
     *
     * @param date ISO representation of date.
     * @return Formatted date in time ago format.
     */
    @Override
    public TimeFrame resolve(String date) {
        var parsedDate = parseDate(date);

        // Empty time frame if the date could not be parsed
        if (parsedDate == null) {
            return new TimeFrame();
        }

        // Years use 365 days and months 30 days, so 40 days is "1mo" and 400 days is "1y". Each
        // check uses whole units, and a future date gives a negative count that falls through to
        // "Now".
        var secondsElapsed = Math.floor((new Date().getTime() - parsedDate.getTime()) / 1000d);

        var year = (int) Math.floor(secondsElapsed / 31536000);
        if (year >= 1) {
            return new TimeFrame(year, "y");
        }

        var month = (int) Math.floor(secondsElapsed / 2592000);
        if (month >= 1) {
            return new TimeFrame(month, "mo");
        }

        var day = (int) Math.floor(secondsElapsed / 86400);
        if (day >= 1) {
            return new TimeFrame(day, "d");
        }

        var hour = (int) Math.floor(secondsElapsed / 3600);
        if (hour >= 1) {
            return new TimeFrame(hour, "h");
        }

        var minute = (int) Math.floor(secondsElapsed / 60);
        if (minute >= 1) {
            return new TimeFrame(minute, "m");
        }

        // Under one minute the count is 0 with the label "Now".
        return new TimeFrame(minute, "Now");
    }
}
