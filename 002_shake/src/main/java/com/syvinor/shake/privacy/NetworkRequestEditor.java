/*
 * Holds an editable copy of a captured network request's fields, so code implementing
 * NetworkRequestsFilter can read and change them through chainable setters. The constructor loads
 * the fields from a NetworkRequest, or keeps the defaults when given null: null strings, empty
 * header maps and zero duration. Setters store values as given and check nothing. build() first
 * normalizes the method, status code and URL through validateData, then writes every field into a
 * new NetworkRequest.
 */
package com.syvinor.shake.privacy;

import android.webkit.URLUtil;

import androidx.annotation.Keep;

import com.syvinor.shake.internal.domain.models.NetworkRequest;
import com.syvinor.shake.internal.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@Keep
public class NetworkRequestEditor {

    /**
     * validateData puts this in place of a null URL or one that URLUtil.isNetworkUrl rejects, so a
     * built request always carries some URL string.
     */
    private static final String INVALID_URL_STRING = "https://not_a_valid_url";

    private String method;
    private String statusCode;
    private String url;
    private String requestBody;
    /**
     * Starts as an empty map, so an editor built from null still has non-null headers unless a
     * setter replaces them.
     */
    private Map<String, String> requestHeaders = new HashMap<>();
    private String responseBody;
    private Map<String, String> responseHeaders = new HashMap<>();
    private float duration;
    /**
     * Kept as a formatted string, unlike the Date that setTimestamp takes.
     */
    private String timestamp;

    public NetworkRequestEditor(NetworkRequest networkRequest) {
        if (networkRequest == null) {
            return;
        }

        this.method = networkRequest.getMethod();
        this.statusCode = networkRequest.getStatusCode();
        this.url = networkRequest.getUrl();
        this.requestBody = networkRequest.getRequestBody();
        // No copy is made here; the editor keeps whatever map reference the getter returns.
        this.requestHeaders = networkRequest.getRequestHeaders();
        this.responseBody = networkRequest.getResponseBody();
        this.responseHeaders = networkRequest.getResponseHeaders();
        this.duration = networkRequest.getDuration();
        this.timestamp = networkRequest.getTimestamp();
    }

    /**
     * Runs only inside build(), so setters may take null or bad values until then; other fields,
     * including bodies, stay null if unset, and headers empty.
     */
    private void validateData() {
        if (method == null) {
            method = "";
        }
        if (statusCode == null) {
            statusCode = "";
        }
        if (url == null) {
            url = INVALID_URL_STRING;
        } else if (!URLUtil.isNetworkUrl(url)) {
            url = INVALID_URL_STRING;
        }
    }

    public String getMethod() {
        return method;
    }

    public NetworkRequestEditor setMethod(String method) {
        this.method = method;
        return this;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public NetworkRequestEditor setStatusCode(String statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public NetworkRequestEditor setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public NetworkRequestEditor setRequestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public NetworkRequestEditor setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
        return this;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public NetworkRequestEditor setResponseBody(String responseBody) {
        this.responseBody = responseBody;
        return this;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public NetworkRequestEditor setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
        return this;
    }

    public float getDuration() {
        return duration;
    }

    public NetworkRequestEditor setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public NetworkRequestEditor setTimestamp(Date timestamp) {
        // The Date must be non-null because getTime() is called on it. DateUtils formats the
        // millisecond value in the UTC time zone, so getTimestamp returns that string, not the
        // Date.
        this.timestamp = DateUtils.formatTimestamp(timestamp.getTime(), TimeZone.getTimeZone("UTC"));
        return this;
    }

    public NetworkRequest build() {
        // validateData rewrites this editor's own fields, so after build the getters also return
        // the normalized method, status code and URL.
        validateData();

        // Each call makes a new NetworkRequest; build does not touch the object passed to the
        // constructor.
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setMethod(method);
        networkRequest.setDuration(duration);
        networkRequest.setStatusCode(statusCode);
        networkRequest.setUrl(url);
        networkRequest.setRequestBody(requestBody);
        networkRequest.setResponseBody(responseBody);
        networkRequest.setRequestHeaders(requestHeaders);
        networkRequest.setResponseHeaders(responseHeaders);
        networkRequest.setTimestamp(timestamp);
        return networkRequest;
    }

}
