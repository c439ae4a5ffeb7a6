/*
 * Checks five separate rules, each test building only what it needs. They cover the timestamp
 * format's round trip and failure values, the battery level when no battery broadcast has been
 * sent, Gson writing null elements through NullableAdapterFactory, the recording size scaled into
 * a shadowed camcorder profile, and email validation.
 */
package com.syvinor.shake.internal

import android.hardware.Camera
import android.media.CamcorderProfile
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.syvinor.shake.internal.data.api.models.RegisterUserRequest
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo
import com.syvinor.shake.internal.helpers.NullableAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun backendTimestampRoundTripsThroughDateUtils() {
        // Formatting then parsing returns the same milliseconds. Unparseable input gives 0 from
        // parseToMillis and an empty string from formatDisplayDate.
        val stamp = DateUtils.formatTimestamp(1_700_000_000_123L)
        assertEquals(1_700_000_000_123L, DateUtils.parseToMillis(stamp))
        assertEquals(0L, DateUtils.parseToMillis("not a date"))
        assertEquals("", DateUtils.formatDisplayDate("not a date"))
        // Six fraction digits are microseconds.
        assertEquals(1_700_000_000_123L, DateUtils.parseToMillis("2023-11-14T22:13:20.123456+0000"))
        // The replace sets the sub-millisecond digits to 999, for example ".123000+0000" becomes
        // ".123999+0000", and the time stays 600 000 ms, that is 10 minutes, in the past.
        val tenMinutesAgo = DateUtils.formatTimestamp(System.currentTimeMillis() - 600_000).replace("000+0000", "999+0000")
        assertEquals("10m", TimeAgoFormatter().resolve(tenMinutesAgo).toString())
    }

    @Test
    fun batteryLevelWithoutABatteryBroadcastIsZero() {
        // Robolectric sends no sticky battery intent, so the level read is 0f.
        assertEquals(0f, DeviceInfo(RuntimeEnvironment.getApplication()).getBatteryLevel())
    }

    @Test
    fun nullRequestsAreWrittenAsNull() {
        val gson = GsonBuilder().registerTypeAdapterFactory(NullableAdapterFactory()).create()
        // A null list element is written as JSON null instead of being dropped.
        assertEquals("[null]", gson.toJson(listOf<RegisterUserRequest?>(null), object : TypeToken<List<RegisterUserRequest?>>() {}.type))
    }

    @Test
    @Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
    fun recordingSizeFitsBothSidesIntoTheCamcorderProfile() {
        // One back-facing camera with id 0 and a QUALITY_HIGH profile whose video frame is 1920 by
        // 1080.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
            ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 2_000_000, 30, 1920, 1080, 3, 96_000, 44_100, 1))
        val size = VideoSizeCalculator(RuntimeEnvironment.getApplication())
        // The screen is scaled until both sides fit the profile: 2400 to 1920 is a factor of 0.8,
        // and 1080 times 0.8 gives 864, which is within 1080.
        assertEquals(1920 to 864, size.videoWidth to size.videoHeight)
    }

    @Test
    fun emailValidatorTakesWholeAddressesOnly() {
        // A plus tag and subdomains are accepted. A leading space, a domain with no dot and null
        // are all rejected.
        assertTrue(EmailValidator.isValidEmail("jane.doe+bugs@mail.example.com"))
        assertFalse(EmailValidator.isValidEmail(" jane@example.com"))
        assertFalse(EmailValidator.isValidEmail("jane@example"))
        assertFalse(EmailValidator.isValidEmail(null))
    }
}
