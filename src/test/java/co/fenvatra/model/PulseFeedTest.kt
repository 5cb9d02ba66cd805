package co.fenvatra.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PulseFeedTest {

    @Test
    fun latestTakesTheLastVersionOnePayloadWithMetrics() {
        val first = mapOf("v" to 1, "metrics" to listOf<Any>())
        val second = mapOf("v" to 1.0, "metrics" to listOf(mapOf("key" to "a", "value" to 1)))
        val payloads = listOf(first, second, mapOf("v" to 2, "metrics" to listOf<Any>()), mapOf("v" to 1, "metrics" to "x"))
        assertEquals(second, PulseFeed.latest(payloads))
        assertNull(PulseFeed.latest(payloads.drop(2)))
    }

    @Test
    fun snapshotsKeepValueAndTimeAndDropBlankKeys() {
        val payload = mapOf(
            "metrics" to listOf(
                mapOf("key" to "sales", "value" to 42),
                mapOf("key" to " ", "value" to 1),
                mapOf("value" to 2),
                "not a map",
                mapOf("key" to "note", "value" to "late"),
            ),
        )
        assertEquals(
            listOf(
                MetricSnapshot("sales", numberValue = 42.0, rawValue = "42", updatedAtMillis = 7L),
                MetricSnapshot("note", rawValue = "late", updatedAtMillis = 7L),
            ),
            PulseFeed.snapshots(payload, 7L),
        )
    }

    @Test
    fun asOfText() {
        assertEquals("09:30", PulseFeed.asOfText(mapOf("as_of" to "2026-12-17T09:30:15Z")))
        assertNull(PulseFeed.asOfText(mapOf("as_of" to "2026-12-17")))
        assertNull(PulseFeed.asOfText(mapOf("as_of" to "2026-12-17T9")))
        assertNull(PulseFeed.asOfText(emptyMap()))
    }
}
