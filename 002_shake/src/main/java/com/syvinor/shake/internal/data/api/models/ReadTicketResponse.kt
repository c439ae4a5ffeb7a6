/*
 * Declares no fields, so Gson fills nothing from the reply body.
 */
package com.syvinor.shake.internal.data.api.models

internal class ReadTicketResponse
