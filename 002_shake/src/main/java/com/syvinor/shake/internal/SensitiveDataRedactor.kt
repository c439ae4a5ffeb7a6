/*
 * Hides sensitive values in captured network requests, notification events and touch events by
 * changing the passed objects in place. It uses two mechanisms: a list of key names whose values
 * are replaced in headers and JSON bodies, and a map of regular expressions whose matches anywhere
 * in the text are replaced with the marker. Network requests get both passes; notification and
 * touch events get only the regex pass. Each pattern runs on the output of the previous one, in
 * HashMap iteration order.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEvent
import com.syvinor.shake.internal.domain.models.TouchEvent
import java.util.HashMap
import java.util.TreeMap
import java.util.regex.Pattern

internal class SensitiveDataRedactor {

    /**
     * List of predefined sensitive keys that can be found on the network requests/responses
     */
    private val sensitiveKeys =
        arrayOf(
            "password",
            "secret",
            "passwd",
            "api_key",
            "apikey",
            "access_token",
            "auth_token",
            "credentials",
            "mysql_pwd",
            "stripetoken",
            "Authorization",
            "Proxy-Authorization",
            "card[number]",
            "token"
        )

    /**
     * List of predefined regex patterns for different credentials formats that can be found
     */
    private val patterns: MutableMap<String, Pattern> = HashMap<String, Pattern>().apply {
        val emailRegex = "\\b\\S+?@\\S+?\\.\\S+?\\b"
        val ipv4Regex = "\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}"
        val masterCardRegex = "(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}"
        val visaRegex = "\\b([4]\\d{3}[\\s]\\d{4}[\\s]\\d{4}[\\s]\\d{4}|[4]\\d{3}[-]\\d{4}[-]\\d{4}[-\n]\\d{4}|[4]\\d{3}[.]\\d{4}[.]\\d{4}[.]\\d{4}|[4]\\d{3}\\d{4}\\d{4}\\d{4})\\b"
        val americanExpressNumberRegex = "3[47][0-9]{13}"
        val creditCardNumberRegex =
            "\\b(3[47]\\d{2}([ -]?)(?!(\\d)\\3{5}|123456|234567|345678)\\d{6}\\2(?!(\\d)\\4{4})\\d{5}|((4\\d|5[1-5]|65)\\d{2}|6011)([ -]?)(?!(\\d)\\8{3}|1234|3456|5678)\\d{4}\\7(?!(\\d)\\9{3})\\d{4}\\7\\d{4})\\b"
        val bearerTokenRegex = "Bearer\\s[A-Za-z0-9-._~+/]*=*"

        put("Email address regex", Pattern.compile(emailRegex))
        put("IPv4 Address regex", Pattern.compile(ipv4Regex))
        put("Mastercard number regex", Pattern.compile(masterCardRegex))
        put("Visa numbers regex", Pattern.compile(visaRegex))
        put("American express number regex", Pattern.compile(americanExpressNumberRegex))
        put("Credit card number regex", Pattern.compile(creditCardNumberRegex))
        put("Bearer token regex", Pattern.compile(bearerTokenRegex))
    }

    /**
     * Finds sensitive data on the request, response body, request and response
     * headers and hides it
     * @param networkRequest The network request to redact
     */
    fun redactNetworkRequest(networkRequest: NetworkRequest) {
        // A case-insensitive TreeMap lets the key "Authorization" also match a header sent as
        // "authorization".
        val requestHeaders = TreeMap<String, String?>(String.CASE_INSENSITIVE_ORDER)
        requestHeaders.putAll(networkRequest.requestHeaders)

        val responseHeaders = TreeMap<String, String?>(String.CASE_INSENSITIVE_ORDER)
        responseHeaders.putAll(networkRequest.responseHeaders)

        // Search for sensitive data on request/response headers
        sensitiveKeys.forEach { sensitiveData ->
            if (requestHeaders.containsKey(sensitiveData)) {
                // Removing before putting also replaces the stored key spelling, so
                // "authorization: Bearer x" becomes "Authorization: data_redacted".
                requestHeaders.remove(sensitiveData)
                requestHeaders.put(sensitiveData, "data_redacted")
            }
            if (responseHeaders.containsKey(sensitiveData)) {
                responseHeaders.remove(sensitiveData)
                responseHeaders.put(sensitiveData, "data_redacted")
            }
        }
        // Runs over every value, including ones already redacted; null header values stay null.
        for (pattern in patterns.values) {
            for (entry in requestHeaders.entries) {
                entry.setValue(entry.value?.let { pattern.matcher(it).replaceAll("data_redacted") })
            }

            for (entry in responseHeaders.entries) {
                entry.setValue(entry.value?.let { pattern.matcher(it).replaceAll("data_redacted") })
            }
        }
        // The new maps replace the originals, so headers come back sorted case-insensitively by
        // name.
        networkRequest.requestHeaders = requestHeaders
        networkRequest.responseHeaders = responseHeaders

        // Search for sensitive data on response/request body
        var responseBody = networkRequest.responseBody
        var requestBody = networkRequest.requestBody

        // Unlike the header pass, key matching in bodies is case-sensitive.
        sensitiveKeys.forEach { sensitiveData ->
            val prepareKeyName =
                sensitiveData.replace("[", "\\[").replace("]", "\\]")
            // Only a quoted string value after the key is matched, and both groups keep the
            // surrounding quotes, so {"password": "abc"} becomes {"password": "data_redacted"};
            // values of other JSON types are left to the regex pass.
            val pattern = Pattern.compile("(\"$prepareKeyName\":\\s*\")[^\"]*(\")")
            responseBody = responseBody?.let { pattern.matcher(it).replaceAll("$1data_redacted$2") }
            requestBody = requestBody?.let { pattern.matcher(it).replaceAll("$1data_redacted$2") }
        }

        // The regex pass runs after the key pass, so it also sees the text the key pass already
        // replaced.
        for (pattern in patterns.values) {
            responseBody = responseBody?.let { pattern.matcher(it).replaceAll("data_redacted") }

            requestBody = requestBody?.let { pattern.matcher(it).replaceAll("data_redacted") }
        }

        networkRequest.requestBody = requestBody
        networkRequest.responseBody = responseBody
    }

    /**
     * The title and description are free text, so only the regex patterns apply, not the key list.
     */
    fun redactNotificationEvent(notificationEvent: NotificationEvent) {
        // Search for sensitive data on notification title and description
        var notificationTitle: String? = notificationEvent.title
        for (pattern in patterns.values) {
            notificationTitle = notificationTitle?.let { pattern.matcher(it).replaceAll("data_redacted") }
        }
        notificationEvent.title = notificationTitle

        var notificationDescription: String? = notificationEvent.description
        for (pattern in patterns.values) {
            notificationDescription =
                notificationDescription?.let { pattern.matcher(it).replaceAll("data_redacted") }
        }
        notificationEvent.description = notificationDescription
    }

    /**
     * As with notifications, the property is scanned only with the regex patterns; a null property
     * stays null.
     */
    fun redactTouchEvent(touchEvent: TouchEvent) {
        // Search for sensitive data on touch property
        var touchProperty: String? = touchEvent.property
        for (pattern in patterns.values) {
            touchProperty = touchProperty?.let { pattern.matcher(it).replaceAll("data_redacted") }
        }
        touchEvent.property = touchProperty
    }
}
