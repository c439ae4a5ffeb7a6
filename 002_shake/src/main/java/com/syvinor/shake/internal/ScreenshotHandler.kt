/*
 * When the screenshot-invocation flag is on, opens the configured default screen: home, chat, or
 * for any other value a new report with the screenshot-option flag. With the flag off, nothing
 * happens.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.ShakeScreen

internal class ScreenshotHandler(
    private val featureFlagProvider: FeatureFlags,
    private val shakeReportOpener: ShakeController
) {

    fun onScreenshot() {
        if (featureFlagProvider.isInvokeOnScreenshot) {
            Logger.debug("Screenshot invocation")

            when (featureFlagProvider.defaultScreen) {
                ShakeScreen.HOME -> shakeReportOpener.openHome()
                ShakeScreen.CHAT -> shakeReportOpener.openChat()
                else -> shakeReportOpener.openNew(featureFlagProvider.isScreenshotOptionEnabled, true, true)
            }
        }
    }
}
