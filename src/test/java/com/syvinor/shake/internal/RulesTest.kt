package com.syvinor.shake.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun backendTimestampRoundTripsThroughDateUtils() {
        val stamp = DateUtils.formatTimestamp(1_700_000_000_123L)
        assertEquals(1_700_000_000_123L, DateUtils.parseToMillis(stamp))
        assertEquals(0L, DateUtils.parseToMillis("not a date"))
        assertEquals("", DateUtils.formatDisplayDate("not a date"))
    }

    @Test
    fun emailValidatorTakesWholeAddressesOnly() {
        assertTrue(EmailValidator.isValidEmail("jane.doe+bugs@mail.example.com"))
        assertFalse(EmailValidator.isValidEmail(" jane@example.com"))
        assertFalse(EmailValidator.isValidEmail("jane@example"))
        assertFalse(EmailValidator.isValidEmail(null))
    }
}
