package co.fenvatra.model

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WidgetPlannerTest {

    private fun text(format: MetricFormat?, number: Double?, raw: String? = null, currency: String? = null, unit: String? = null) =
        WidgetPlanner.valueText(MetricSnapshot("k", format = format, currency = currency, unit = unit, numberValue = number, rawValue = raw), Locale.US)

    @Test
    fun valueTextPerFormat() {
        assertEquals("$1,234.5", text(MetricFormat.CURRENCY, 1234.5, currency = "USD"))
        assertEquals("$99,999", text(MetricFormat.CURRENCY, 99_999.0))
        assertEquals("$116.5K", text(MetricFormat.CURRENCY, 116_547.11, currency = "usd"))
        assertEquals("XYZ 12.5", text(MetricFormat.CURRENCY, 12.5, currency = "XYZ"))
        assertEquals("99,999", text(MetricFormat.NUMBER, 99_999.0))
        assertEquals("150K", text(null, 150_000.0))
        assertEquals("1.2M", text(MetricFormat.NUMBER, 1_250_000.0))
        assertEquals("3B", text(MetricFormat.NUMBER, 3_000_000_000.0))
        assertEquals("34.5%", text(MetricFormat.PERCENT, 34.5))
        assertEquals("12 kg", text(MetricFormat.UNIT, 12.0, unit = "kg"))
        assertEquals("12", text(MetricFormat.UNIT, 12.0, unit = " "))
        assertEquals("12.00", text(MetricFormat.STRING, 12.0, raw = "12.00"))
        assertEquals("—", text(MetricFormat.CURRENCY, null, raw = "—"))
    }

    @Test
    fun updatedCaption() {
        assertNull(WidgetPlanner.updatedCaption(null, 0L))
        assertEquals("just now", WidgetPlanner.updatedCaption(10_000L, 0L))
        assertEquals("1m ago", WidgetPlanner.updatedCaption(0L, 119_000L))
        assertEquals("1h ago", WidgetPlanner.updatedCaption(0L, 90 * 60_000L))
        assertEquals("2d ago", WidgetPlanner.updatedCaption(0L, 49 * 3_600_000L))
    }

    @Test
    fun metricBoardCapsAndFallsBack() {
        val snapshots = listOf(
            MetricSnapshot("gone", name = "Gone", numberValue = 1.0, removed = true),
            MetricSnapshot("blank", name = "Blank", rawValue = ""),
            MetricSnapshot("unnamed", name = " ", numberValue = 5.0),
        ) + List(9) { MetricSnapshot("m$it", numberValue = it.toDouble(), color = PulseColor.RED) }
        val state = MetricBoard.state(snapshots, "As of 09:30", Locale.US)!!
        assertEquals(8, state.metrics.size)
        assertEquals(ActivityMetric("unnamed", "5"), state.metrics.first())
        assertEquals("m6", state.metrics.last().label)
        assertEquals(PulseColor.GREEN, state.color)
        assertEquals(ActivityType.STATS, state.type)
        assertEquals(PulseColor.RED, MetricBoard.state(snapshots.drop(3), locale = Locale.US)!!.color)
        assertNull(MetricBoard.state(snapshots.take(2), locale = Locale.US))
    }
}
