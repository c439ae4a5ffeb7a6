package com.syvinor.shake.internal;

import android.text.TextUtils;

import com.syvinor.shake.internal.domain.models.NetworkRequest;
import com.syvinor.shake.privacy.NetworkRequestEditor;
import com.syvinor.shake.privacy.NetworkRequestsFilter;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores the app's network requests in the activity history while it is enabled: the app's filter
 * first (it may change a request or drop it by returning null), then the bodies are cut to size,
 * then sensitive data is redacted when the configuration asks for it.
 */
public class NetworkRequestRecorder {

    private final ShakeDao database;
    private final FeatureFlags featureFlags;
    private final PrivacyFilters privacyFilters;
    private final NetworkBodySanitizer sanitizer;
    private final SensitiveDataRedactor dataRedactor;
    /**
     * A single thread stores requests in arrival order, away from the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public NetworkRequestRecorder(ShakeDao database, FeatureFlags featureFlags, PrivacyFilters privacyFilters,
                                  NetworkBodySanitizer sanitizer, SensitiveDataRedactor dataRedactor) {
        this.database = database;
        this.featureFlags = featureFlags;
        this.privacyFilters = privacyFilters;
        this.sanitizer = sanitizer;
        this.dataRedactor = dataRedactor;
    }

    /**
     * A finished HttpURLConnection. Its request headers can no longer be read once it has
     * connected, so they are stored only when still available; "n/r" marks a missing response.
     */
    public void record(HttpURLConnection connection, String requestBody, String responseBody) {
        if (connection == null) return;

        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setMethod(connection.getRequestMethod());
        networkRequest.setUrl(connection.getURL().toString());
        networkRequest.setRequestBody(requestBody);
        networkRequest.setResponseBody(responseBody);
        networkRequest.setTimestamp(DateUtils.currentTimestamp());
        try {
            // getResponseCode returns -1 when there is no valid HTTP response and may throw
            // IOException; both cases are stored as "n/r".
            int code = connection.getResponseCode();
            networkRequest.setStatusCode(code < 0 ? "n/r" : String.valueOf(code));
            // Inside the try, so response headers are skipped when reading the response fails.
            networkRequest.setResponseHeaders(toHeaderMap(connection.getHeaderFields()));
        } catch (Exception e) {
            networkRequest.setStatusCode("n/r");
        }
        try {
            // getRequestProperties throws IllegalStateException once connected; the request
            // headers are then left unset.
            networkRequest.setRequestHeaders(toHeaderMap(connection.getRequestProperties()));
        } catch (IllegalStateException ignored) {
        }
        record(networkRequest, true);
    }

    /**
     * @param applyFilter whether the app's network filter sees the request; wrappers pass false,
     *                    as their requests come already filtered.
     */
    public void record(NetworkRequest networkRequest, boolean applyFilter) {
        // Checked on the caller's thread before the app's filter runs, so nothing is filtered
        // while history is off.
        if (networkRequest == null || !featureFlags.isActivityHistoryEnabled()) return;

        NetworkRequestsFilter filter = privacyFilters.getFilterConfig().getNetworkRequestsFilter();
        NetworkRequest request = networkRequest;
        if (applyFilter && filter != null) {
            NetworkRequestEditor editor = filter.filter(new NetworkRequestEditor(networkRequest));
            // A null from the app's filter drops the request.
            if (editor == null) return;
            request = editor.build();
        }

        final NetworkRequest stored = request;
        executor.execute(() -> {
            sanitizer.sanitize(stored);
            // The redaction flag is read when the task runs, not when the request was recorded.
            if (featureFlags.isSensitiveDataRedactionEnabled()) {
                dataRedactor.redactNetworkRequest(stored);
            }
            database.insertActivityEvent(stored);
        });
    }

    /**
     * One value per header, several values joined with ", "; the status line's null key is left
     * out.
     */
    public static Map<String, String> toHeaderMap(Map<String, List<String>> headers) {
        // For example, Set-Cookie with values [a=1, b=2] becomes "a=1, b=2".
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() != null) {
                result.put(header.getKey(), TextUtils.join(", ", header.getValue()));
            }
        }
        return result;
    }
}
