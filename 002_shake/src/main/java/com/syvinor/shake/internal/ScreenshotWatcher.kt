package com.syvinor.shake.internal

/**
 * Start/stop naming is inverted: pauseWatching starts the ShootWatch and resumeWatching stops it.
 */
internal class ScreenshotWatcher(
    private val shootWatchFactory: ShootWatchFactory,
    private val featureFlagProvider: FeatureFlagProvider,
    private val screenProvider: ScreenProvider,
    private val screenshotEventHandler: ScreenshotHandler
) : ShootWatch.Listener {

    private var shootWatch: ShootWatch? = null

    fun startWatching() {
        // Must run before the other methods; until then shootWatch is null and start/stop are
        // skipped.
        shootWatch = shootWatchFactory.create(this)
    }

    fun updateWatching() {
        if (featureFlagProvider.isInvokeOnScreenshot) pauseWatching() else resumeWatching()
    }

    fun pauseWatching() {
        // Detection is started only when the screenshot flag is on and the screen is not blocked.
        if (featureFlagProvider.isInvokeOnScreenshot && !screenProvider.isScreenBlocked()) {
            shootWatch?.start()
        }
    }

    fun resumeWatching() {
        shootWatch?.stop()
    }

    override fun onShootDetected() {
        screenshotEventHandler.onScreenshot()
    }
}
