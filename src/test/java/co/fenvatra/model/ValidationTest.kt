package co.fenvatra.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidationTest {

    private fun errors(state: ContentState, type: ActivityType?) = Validation.validate(state, type).errors

    @Test
    fun titleAndTypeAreRequiredTogether() {
        assertEquals(
            listOf("title is required", "type is required on the first update of a stream"),
            errors(ContentState(), null),
        )
    }

    @Test
    fun perTypeRules() {
        assertEquals(listOf("message is required for type=alert"), errors(ContentState(title = "t"), ActivityType.ALERT))
        assertEquals(listOf("metrics must contain at least one entry"), errors(ContentState(title = "t"), ActivityType.STATS))
        val nine = List(9) { ActivityMetric("m$it", "1") } + ActivityMetric(" ", "x".repeat(65))
        assertEquals(
            listOf(
                "metrics must contain at most 8 entries",
                "metrics[9].label must not be empty",
                "metrics[9].value must be at most 64 characters",
            ),
            errors(ContentState(title = "t", metrics = nine), ActivityType.METRICS),
        )
        assertEquals(
            listOf("duration_seconds must be greater than 0"),
            errors(ContentState(title = "t", durationSeconds = 0.0), ActivityType.TIMER),
        )
        assertTrue(errors(ContentState(title = "t"), ActivityType.TIMER).isEmpty())
    }

    @Test
    fun segmentRules() {
        assertEquals(
            listOf("number_of_steps is required for type=segmented_progress", "current_step must not be negative"),
            errors(ContentState(title = "t", currentStep = -1), ActivityType.SEGMENTED_PROGRESS),
        )
        assertEquals(
            listOf("current_step must be less than or equal to number_of_steps"),
            errors(ContentState(title = "t", numberOfSteps = 5, currentStep = 6), ActivityType.SEGMENTED_PROGRESS),
        )
        assertTrue(errors(ContentState(title = "t", numberOfSteps = 5, currentStep = 5), ActivityType.SEGMENTED_PROGRESS).isEmpty())
    }

    @Test
    fun progressRules() {
        assertEquals(
            listOf("percentage must be between 0 and 100"),
            errors(ContentState(title = "t", percentage = 101.0, value = 1.0), ActivityType.PROGRESS),
        )
        assertEquals(
            listOf("upper_limit is required when value is provided"),
            errors(ContentState(title = "t", value = 3.0), ActivityType.PROGRESS),
        )
        assertEquals(
            listOf("value is required when upper_limit is provided", "upper_limit must be greater than 0"),
            errors(ContentState(title = "t", upperLimit = 0.0), ActivityType.PROGRESS),
        )
    }

    @Test
    fun streamKeyRules() {
        assertEquals(listOf("stream_key must not be empty"), Validation.validateStreamKey("").errors)
        assertEquals(listOf("stream_key must be at most 255 characters"), Validation.validateStreamKey("a".repeat(256)).errors)
        assertEquals(
            listOf("stream_key may only contain letters, numbers, underscores and hyphens"),
            Validation.validateStreamKey("xhp.pulse").errors,
        )
        assertTrue(Validation.validateStreamKey("xhp-pulse_2").isValid)
    }

    @Test
    fun metricRules() {
        assertEquals(listOf("value is required"), Validation.validateMetric(MetricSnapshot("sales", rawValue = " ")).errors)
        assertEquals(
            listOf("value must be at most 64 characters"),
            Validation.validateMetric(MetricSnapshot("sales", numberValue = 1.0, rawValue = "9".repeat(65))).errors,
        )
        assertTrue(Validation.validateMetric(MetricSnapshot("sales", removed = true)).isValid)
        assertEquals(
            listOf("metric_key may only contain letters, numbers, underscores and hyphens"),
            Validation.validateMetric(MetricSnapshot("sales today", removed = true)).errors,
        )
    }
}
