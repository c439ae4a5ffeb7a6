/*
 * Holds one HTTP exchange for the activity history, filled field by field through its setters.
 * Gson writes every field under a snake_case key, and format reduces the exchange to method, URL
 * and status on one log line.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * A network request and its response, tagged as NETWORK_REQUEST. The duration is in milliseconds.
 */
public class NetworkRequest extends ActivityHistoryEvent {

    @SerializedName("method")
    @Expose
    private String method;

    /**
     * Starts empty rather than null, so a request with no status set still serializes status_code
     * as an empty string.
     */
    @SerializedName("status_code")
    @Expose
    private String statusCode = "";

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("request_body")
    @Expose
    private String requestBody;

    /**
     * Both header maps start empty and mutable, and the getters return them directly, so callers
     * can add headers in place.
     */
    @SerializedName("request_headers")
    @Expose
    private Map<String, String> requestHeaders = new HashMap<>();

    @SerializedName("response_body")
    @Expose
    private String responseBody;

    @SerializedName("response_headers")
    @Expose
    private Map<String, String> responseHeaders = new HashMap<>();

    @SerializedName("duration")
    @Expose
    private float duration;

    public NetworkRequest() {
        super.eventType = EventType.NETWORK_REQUEST;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * Stores the given map itself, not a copy, so later changes to that map show here; null is
     * stored as is.
     */
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public String format() {
        // Method GET, URL /a and status 200 give a line ending in "GET /a 200". With no status
        // set, the line ends in a space, since statusCode starts empty.
        return timestamp + ": " + method + " " + url + " " + statusCode;
    }
}
