package co.fenvatra.app

import co.fenvatra.model.ActivityMetric
import co.fenvatra.model.PulseColor
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class XhpPulseTest {

    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun metricsAreLabelledAsMoneyOrCountsAndCappedAtEight() {
        val metrics = listOf(
            mapOf("key" to "net_profit_today", "value" to 1234.5),
            mapOf("key" to "parking_sales_today", "value" to 42),
            mapOf("key" to "queue_depth", "value" to 2.5),
            mapOf("key" to "no_value"),
            "not a map",
        ) + List(6) { mapOf("key" to "extra_$it", "value" to it) }
        val state = XhpPulse.update(mapOf("metrics" to metrics), "Pulse", 100L)!!.state
        assertEquals(
            listOf(
                ActivityMetric("Net profit", "$1,234.50", color = PulseColor.GREEN),
                ActivityMetric("Parking sales", "42"),
                ActivityMetric("Queue depth", "2.5"),
                ActivityMetric("Extra 0", "0"),
                ActivityMetric("Extra 1", "1"),
                ActivityMetric("Extra 2", "2"),
                ActivityMetric("Extra 3", "3"),
            ),
            state.metrics,
        )
        assertEquals("Pulse", state.title)
    }

    @Test
    fun asOfSetsVersionAndSubtitleElseTheFallbackTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val metrics = listOf(mapOf("key" to "sales", "value" to 1))
        val dated = XhpPulse.update(mapOf("as_of" to "2026-12-17T09:30:00Z", "metrics" to metrics), null, 100L)!!
        assertEquals(1_797_499_800L, dated.version)
        assertEquals("Today · as of 9:30 AM", dated.state.subtitle)
        assertEquals("XHP pulse", dated.state.title)
        val undated = XhpPulse.update(mapOf("as_of" to "soon", "metrics" to metrics), " ", 100L)!!
        assertEquals(100L, undated.version)
        assertEquals("Today", undated.state.subtitle)
        assertNull(XhpPulse.update(mapOf("metrics" to listOf("x")), null, 100L))
    }
}
