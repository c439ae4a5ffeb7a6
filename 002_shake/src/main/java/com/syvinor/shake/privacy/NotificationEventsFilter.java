/*
 * Specializes Filter to NotificationEventEditor: it receives one editor and returns an editor in
 * its place.
 */
package com.syvinor.shake.privacy;

import androidx.annotation.Keep;

@Keep
public interface NotificationEventsFilter extends Filter<NotificationEventEditor> {
    @Override
    NotificationEventEditor filter(NotificationEventEditor notification);
}
