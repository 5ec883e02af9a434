package de.syreren.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The date rule that lists, calendars, chat and date pickers read the backend's dates through. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FormatHelperTest {

    @Test
    fun backendDatesAreReadInEachFormatAndRenderedAsUtc() {
        assertEquals("2015-10-21 07:28:00", FormatHelper.getUniversalDateTimeString("Wed, 21 Oct 2015 07:28:00 GMT"))
        assertEquals("2015-10-21 07:28:00", FormatHelper.getUniversalDateTimeString("2015-10-21T07:28:00.000Z"))
        assertEquals("2015-10-21 07:28:00", FormatHelper.getUniversalDateTimeString("2015-10-21 09:28:00 +0200"))
        // plain numbers below 10^12 are seconds, larger ones milliseconds
        assertEquals(1445412480000L, FormatHelper.stringToDate("1445412480").time)
        assertEquals(1445412480000L, FormatHelper.stringToDate("1445412480000").time)
        // null, "null", "false" and unreadable text give the epoch
        assertEquals(0L, FormatHelper.stringToDate(null).time)
        assertEquals(0L, FormatHelper.stringToDate("false").time)
        assertEquals(0L, FormatHelper.stringToDate("soon").time)
    }
}
