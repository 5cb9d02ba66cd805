package co.fenvatra.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RenderPlannerTest {

    private fun plan(state: ContentState, type: ActivityType, now: Long = 1_000L, previous: TimerWindow? = null) =
        RenderPlanner.plan(StreamUpdate("s", 1, state), type, now, previous)

    @Test
    fun progressFromPercentageOrValueAndLimit() {
        val byPercent = plan(ContentState(percentage = 71.4, color = PulseColor.CYAN), ActivityType.PROGRESS)
        assertEquals(ProgressPlan(71, 100, false, listOf(ProgressSegment(100, PulseColor.CYAN))), byPercent.progress)
        assertEquals("71%", byPercent.chipText)
        assertEquals(75, plan(ContentState(value = 3.0, upperLimit = 4.0), ActivityType.PROGRESS).progress!!.progress)
        val unknown = plan(ContentState(), ActivityType.PROGRESS)
        assertTrue(unknown.progress!!.indeterminate)
        assertNull(unknown.chipText)
    }

    @Test
    fun segmentsColourDoneCurrentAndPendingSteps() {
        val state = ContentState(
            numberOfSteps = 5,
            currentStep = 2,
            color = PulseColor.GRAY,
            stepColor = PulseColor.BLUE,
            stepColors = listOf(PulseColor.GREEN, PulseColor.LIME),
        )
        val plan = plan(state, ActivityType.SEGMENTED_PROGRESS)
        assertEquals(
            listOf(PulseColor.GREEN, PulseColor.LIME, PulseColor.BLUE, PulseColor.GRAY, PulseColor.GRAY),
            plan.progress!!.segments.map { it.color },
        )
        assertEquals(2 to 5, plan.progress!!.progress to plan.progress!!.max)
        assertEquals("2/5", plan.chipText)
        assertNull(plan(ContentState(numberOfSteps = 0), ActivityType.SEGMENTED_PROGRESS).chipText)
    }

    @Test
    fun metricsBodyAndChip() {
        val metrics = List(9) { ActivityMetric("M$it", "$it", unit = if (it == 0) "%" else null) }
        val plan = plan(ContentState(metrics = metrics), ActivityType.METRICS)
        assertEquals(8, plan.metrics.size)
        assertTrue(plan.body!!.startsWith("M0 0 %  ·  M1 1  ·  M2 2"))
        assertFalse(plan.body!!.contains("M8"))
        assertEquals("0 %", plan.chipText)
    }

    @Test
    fun timerWindowAndFrozenText() {
        val started = plan(ContentState(durationSeconds = 90.5), ActivityType.TIMER, now = 10_000L).timer!!
        assertEquals(TimerPlan(10_000L, 100_500L, countsDown = true, running = true, frozenText = null), started)

        val previous = TimerWindow(10_000L, 100_500L, true)
        val paused = plan(ContentState(isRunning = false), ActivityType.TIMER, now = 35_000L, previous = previous).timer!!
        assertEquals(TimerPlan(10_000L, 100_500L, countsDown = true, running = false, frozenText = "1:05"), paused)

        val stopwatch = plan(ContentState(countsDown = false, isRunning = false), ActivityType.TIMER, now = 3_735_000L, previous = previous)
        assertEquals("1:02:05", stopwatch.timer!!.frozenText)
    }

    @Test
    fun alertIsAOneOffAlertingBody() {
        val plan = plan(ContentState(title = "t", message = "Tripped", autoDismissSeconds = 120), ActivityType.ALERT)
        assertEquals("Tripped", plan.body)
        assertEquals(120, plan.autoDismissSeconds)
        assertTrue(plan.alerting)
        assertFalse(plan.ongoing)
    }
}
