package com.syvinor.shake.internal

/**
 * Start/stop naming is inverted: pauseWatching starts the ScreenshotContentObserver and resumeWatching stops it.
 */
internal class ScreenshotWatcher(
    private val screenshotObserverFactory: MediaProjectionHelper,
    private val featureFlagProvider: FeatureFlagProvider,
    private val screenProvider: ScreenProvider,
    private val screenshotEventHandler: ScreenshotHandler
) : ScreenshotContentObserver.Listener {

    private var screenshotObserver: ScreenshotContentObserver? = null

    fun startWatching() {
        // Must run before the other methods; until then screenshotObserver is null and start/stop are
        // skipped.
        screenshotObserver = screenshotObserverFactory.create(this)
    }

    fun updateWatching() {
        if (featureFlagProvider.isInvokeOnScreenshot) pauseWatching() else resumeWatching()
    }

    fun pauseWatching() {
        // Detection is started only when the screenshot flag is on and the screen is not blocked.
        if (featureFlagProvider.isInvokeOnScreenshot && !screenProvider.isScreenBlocked()) {
            screenshotObserver?.start()
        }
    }

    fun resumeWatching() {
        screenshotObserver?.stop()
    }

    override fun onScreenshotDetected() {
        screenshotEventHandler.onScreenshot()
    }
}
