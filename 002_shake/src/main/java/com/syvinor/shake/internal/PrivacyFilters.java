package com.syvinor.shake.internal;

import android.view.View;

import com.syvinor.shake.privacy.NetworkRequestsFilter;
import com.syvinor.shake.privacy.NotificationEventsFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Private views and the app's data filters. Hidden views are views the app marked private;
 * excluded views are the decor views of activities the app marked private. A private view is
 * masked in screenshots and its touches are not recorded.
 */
public class PrivacyFilters {

    private final ViewList hiddenViews = new ViewList();
    private final ViewList excludedViews = new ViewList();
    private final FilterConfig filterConfig = new FilterConfig();

    public ViewList getHiddenViews() {
        return hiddenViews;
    }

    public ViewList getExcludedViews() {
        return excludedViews;
    }

    public FilterConfig getFilterConfig() {
        return filterConfig;
    }

    /**
     * True when the view or one of its parents is hidden, or the view lies in an excluded window.
     */
    public boolean isPrivate(View view) {
        return hiddenViews.covers(view) || excludedViews.covers(view);
    }

    /**
     * Views held weakly, so a private activity's window does not outlive the activity. Views are
     * matched one by one, so removing works with any array of the same views.
     */
    public static class ViewList {

        /**
         * CopyOnWriteArrayList lets remove drop entries while looping over them, and readers on
         * other threads iterate a stable snapshot.
         */
        private final List<WeakReference<View>> views = new CopyOnWriteArrayList<>();

        public void add(View[] added) {
            // A view already held is not added again, and null entries are skipped. The check uses
            // the views held when the call began.
            List<View> current = getViews();
            for (View view : added) {
                if (view != null && !current.contains(view)) {
                    views.add(new WeakReference<>(view));
                }
            }
        }

        public void remove(View... removed) {
            List<View> given = Arrays.asList(removed);
            for (WeakReference<View> reference : views) {
                View view = reference.get();
                // Entries whose view has been collected are dropped too.
                if (view == null || given.contains(view)) {
                    views.remove(reference);
                }
            }
        }

        public void clear() {
            views.clear();
        }

        public List<View> getViews() {
            List<View> result = new ArrayList<>();
            for (WeakReference<View> reference : views) {
                View view = reference.get();
                if (view != null) {
                    result.add(view);
                }
            }
            return result;
        }

        public boolean covers(View view) {
            List<View> current = getViews();
            // Walks up the parents until one is not a View, such as the view root; a null view
            // returns false.
            for (Object node = view; node instanceof View; node = ((View) node).getParent()) {
                if (current.contains(node)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The app's network and notification filters, kept apart so setting one leaves the other.
     */
    public static class FilterConfig {

        /**
         * volatile, so a filter set on one thread is seen on others; null means no filter.
         */
        private volatile NetworkRequestsFilter networkRequestsFilter;
        private volatile NotificationEventsFilter notificationEventsFilter;

        public void setFilter(NetworkRequestsFilter filter) {
            networkRequestsFilter = filter;
        }

        public void setFilter(NotificationEventsFilter filter) {
            notificationEventsFilter = filter;
        }

        public NetworkRequestsFilter getNetworkRequestsFilter() {
            return networkRequestsFilter;
        }

        public NotificationEventsFilter getNotificationEventsFilter() {
            return notificationEventsFilter;
        }
    }
}
