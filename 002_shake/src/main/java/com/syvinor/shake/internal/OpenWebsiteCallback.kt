/*
 * Each invocation passes its isPhoneOrientation flag directly to the held fragment's
 * openShakeWebsite method.
 */
package com.syvinor.shake.internal

internal class OpenWebsiteCallback(private val fragment: NewTicketFragment) : (Boolean) -> Unit {
    override operator fun invoke(isPhoneOrientation: Boolean) {
        fragment.openShakeWebsite(isPhoneOrientation)
    }
}
