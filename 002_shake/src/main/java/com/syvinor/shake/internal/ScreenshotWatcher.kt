package com.syvinor.shake.internal

/**
 * Starts and stops the screenshot content observer as the app comes and goes and as the screenshot
 * flag says.
 */
internal class ScreenshotWatcher(
    private val screenshotObserverFactory: ScreenshotObserverFactory,
    private val featureFlagProvider: FeatureFlagProvider,
    private val screenProvider: ScreenProvider,
    private val screenshotEventHandler: ScreenshotHandler
) : ScreenshotContentObserver.Listener {

    private var screenshotObserver: ScreenshotContentObserver? = null

    fun init() {
        // Must run before the other methods; until then screenshotObserver is null and start/stop are
        // skipped.
        screenshotObserver = screenshotObserverFactory.create(this)
    }

    fun updateWatching() {
        if (featureFlagProvider.isInvokeOnScreenshot) startWatching() else stopWatching()
    }

    fun startWatching() {
        // Detection is started only when the screenshot flag is on and the screen is not blocked.
        if (featureFlagProvider.isInvokeOnScreenshot && !screenProvider.isScreenBlocked()) {
            screenshotObserver?.start()
        }
    }

    fun stopWatching() {
        screenshotObserver?.stop()
    }

    override fun onScreenshotDetected() {
        screenshotEventHandler.onScreenshot()
    }
}
