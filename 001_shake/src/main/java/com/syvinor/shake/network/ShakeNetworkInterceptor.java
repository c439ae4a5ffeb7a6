/*
 * Records each HTTP call that passes through this OkHttp interceptor as a NetworkRequest, but only
 * once the feature flag provider reports it is initialized; before that, calls pass straight
 * through. On success, a record is built from the request and the response: the response body is
 * peeked and the request body is shown as text or as a marker. On failure, a short status code and
 * message are chosen from the exception type and, for general I/O errors, from connectivity
 * checks. The record is stored and the same exception is rethrown. A reachability result and its
 * check time are shared, as static fields, by every instance.
 */
package com.syvinor.shake.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.syvinor.shake.internal.BinaryDataDetector;
import com.syvinor.shake.internal.ComponentRegistry;
import com.syvinor.shake.internal.DateUtils;
import com.syvinor.shake.internal.FeatureFlagProvider;
import com.syvinor.shake.internal.Logger;
import com.syvinor.shake.internal.NetworkRequestRecorder;
import com.syvinor.shake.internal.SdkState;
import com.syvinor.shake.internal.domain.models.NetworkRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

@Keep
public class ShakeNetworkInterceptor implements Interceptor {

    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * Both are static and volatile, so the cached probe result is shared across all interceptor
     * instances and threads. Starting the timestamp at 0 makes the first check always probe. Two
     * threads may both probe at once; the last one to write wins.
     */
    private static volatile boolean cachedInternetAvailable = false;
    private static volatile long internetAvailableCheckedAtMs = 0L;

    /**
     * If the registry has no provider yet, this returns false and intercept records nothing.
     */
    private boolean isShakeInitialized() {
        FeatureFlagProvider featureFlagProvider = ComponentRegistry.getFeatureFlagProvider();
        return featureFlagProvider != null && featureFlagProvider.isInitialized();
    }

    /**
     * When no recorder is registered, the record is dropped without notice.
     */
    private void insertNetworkRequest(NetworkRequest networkRequest) {
        NetworkRequestRecorder networkRequestRecorder = ComponentRegistry.getNetworkRequestRecorder();
        if (networkRequestRecorder != null) {
            networkRequestRecorder.record(networkRequest, true);
        }
    }


    /**
     * The status comes from the response when there is one, otherwise from the passed code. For
     * example, a response of 404 gives "404", and no response with "t/o" gives "t/o". The duration
     * is taken after both bodies are read, so it includes the time spent peeking the response
     * body.
     */
    private NetworkRequest generateNetworkRequest(
            Request request,
            Response response,
            String requestTimestamp,
            long startTime,
            String statusCode,
            String errorMessage)
    {
        String method = request.method();

        statusCode = (response != null)
                ? String.valueOf(response.code())
                : (!statusCode.isEmpty() ? statusCode : "");

        String url = request.url().toString();

        String requestBody = stringifyRequestBody(request);
        Map<String, String> requestHeaders = NetworkRequestRecorder.toHeaderMap(request.headers().toMultimap());

        String responseBody = (response != null)
                ? stringifyResponseBody(response)
                : (!errorMessage.isEmpty() ? errorMessage : "");


        Map<String, String> responseHeaders = (response != null)
                ? NetworkRequestRecorder.toHeaderMap(response.headers().toMultimap())
                : new HashMap<String, String>();

        long duration = System.currentTimeMillis() - startTime;

        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setMethod(method);
        networkRequest.setStatusCode(statusCode);
        networkRequest.setUrl(url);
        networkRequest.setRequestBody(requestBody);
        networkRequest.setRequestHeaders(requestHeaders);
        networkRequest.setResponseBody(responseBody);
        networkRequest.setResponseHeaders(responseHeaders);
        networkRequest.setTimestamp(requestTimestamp);
        networkRequest.setDuration(duration);

        return networkRequest;
    }

    /**
     * peekBody copies at most 1 MiB (1024 * 1024 bytes) without using up the real body, so the app
     * can still read it. Longer bodies are cut to their first 1 MiB. A read failure gives an empty
     * string.
     */
    private String stringifyResponseBody(Response response) {
        if (response.body() != null) {
            try {
                return response.peekBody(1024 * 1024).string();
            } catch (IOException e) {
                Logger.debug("Failed retrieving response body", e);
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Only the request's own headers decide whether the encoding is known. If writeTo fails
     * partway, the bytes already in the buffer are still decoded.
     */
    private String stringifyRequestBody(Request request) {
        RequestBody requestBody = request.body();

        if (requestBody != null) {
            Headers headers = request.headers();

            if (bodyHasUnknownEncoding(headers)) {
                return "UNKNOWN ENCODING";
            }

            Buffer body = new Buffer();
            try {
                requestBody.writeTo(body);
            } catch (Exception e) {
                Logger.debug("Failed to write request body buffer", e);
            }

            Charset charset = UTF_8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // This falls back to UTF-8 when the media type names no charset.
                charset = contentType.charset(UTF_8);
            }

            // Non-text payloads are replaced by a marker so binary content is never kept as a
            // string.
            String text = body.readString(charset);
            if (BinaryDataDetector.isPlainText(text)) {
                return text;
            } else {
                return "BINARY DATA";
            }
        }

        return "";
    }

    /**
     * For example, no header, "identity" or "GZIP" returns false, while "br" returns true.
     */
    private boolean bodyHasUnknownEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null
                && !contentEncoding.equalsIgnoreCase("identity")
                && !contentEncoding.equalsIgnoreCase("gzip");
    }

    /**
     * This returns false when there is no application or no connectivity service. On M and later,
     * an active network counts if it uses Wi-Fi, cellular, VPN or Ethernet. Older versions accept
     * only Wi-Fi and mobile types.
     */
    private boolean isConnectionOn() {
        if (SdkState.getApplication() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) SdkState.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Network activeNetwork = connectivityManager.getActiveNetwork();
                final NetworkCapabilities networkCapabilities = connectivityManager
                        .getNetworkCapabilities(activeNetwork);
                return networkCapabilities != null
                        && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            } else {
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                return netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI
                        || netInfo.getType() == ConnectivityManager.TYPE_MOBILE);
            }
        }
        return false;
    }

    /**
     * For example, after a probe at t=10000, calls up to t=14999 reuse the result and a call at
     * t=15000 probes again. A probe can block the calling thread for up to 1500 ms.
     */
    private boolean isInternetAvailable() {
        long now = System.currentTimeMillis();
        // The reachability probe result is reused for five seconds
        if (now - internetAvailableCheckedAtMs < 5000) {
            return cachedInternetAvailable;
        }
        boolean result;
        try (Socket socket = new Socket()) {
            // The result reflects only whether a TCP connection to port 53 opens within 1500 ms;
            // any IOException counts as unavailable. The shake.probe.host system property points
            // the probe at another host.
            socket.connect(new InetSocketAddress(System.getProperty("shake.probe.host", "8.8.8.8"), 53), 1500);
            result = true;
        } catch (IOException e) {
            result = false;
        }
        cachedInternetAvailable = result;
        internetAvailableCheckedAtMs = now;
        return result;
    }

    /**
     * Returning the exception with its own type lets callers write throw recordError(...), so the
     * compiler still sees the exact exception being thrown. It passes a null response, so the
     * record's status and body come from responseCode and errorMessage.
     */
    private <T extends Throwable> T recordError(
            Request request,
            String requestTimestamp,
            long startTime,
            String responseCode,
            String errorMessage,
            T exception
    ) {
        Logger.debug("Network request error", exception);
        NetworkRequest networkRequest = generateNetworkRequest(request, null, requestTimestamp, startTime, responseCode, errorMessage);
        insertNetworkRequest(networkRequest);
        return exception;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        if (!isShakeInitialized()) {
            return chain.proceed(chain.request());
        }

        Request request = chain.request();
        Response response;

        // The timestamp and start time are taken before proceed, so the duration covers the
        // network exchange.
        String requestTimestamp = DateUtils.currentTimestamp();
        long startTime = System.currentTimeMillis();

        try {
            response = chain.proceed(request);
        } catch (NoSuchElementException e) {
            throw recordError(request, requestTimestamp, startTime, "err", "No route available.", e);
        } catch (SocketTimeoutException e) {
            throw recordError(request, requestTimestamp, startTime, "t/o", "The request timed out.", e);
        } catch (InterruptedIOException e) {
            throw recordError(request, requestTimestamp, startTime, "err", "The request was interrupted.", e);
        } catch (IOException e) {
            // A canceled call wins first. Next comes no active network, then a failed reachability
            // probe. Only after all these is the exception's own message used, and a null message
            // becomes the text "null".
            String errorMessage;
            if (!chain.call().isCanceled()) {
                if (isConnectionOn()) {
                    if (!isInternetAvailable()) {
                        errorMessage = "No internet available.";
                    } else {
                        errorMessage = String.valueOf(e.getLocalizedMessage());
                    }
                } else {
                    errorMessage = "No network connection.";
                }
            } else {
                errorMessage = "The request was canceled.";
            }
            throw recordError(request, requestTimestamp, startTime, "err", errorMessage, e);
        } catch (Exception e) {
            recordError(request, requestTimestamp, startTime, "err", String.valueOf(e.getLocalizedMessage()), e);
            throw e;
        }

        // The empty code and message are ignored here because a response exists.
        NetworkRequest networkRequest = generateNetworkRequest(request, response, requestTimestamp, startTime, "", "");

        insertNetworkRequest(networkRequest);

        // The response is returned unread, because its body was only peeked.
        return response;
    }
}
