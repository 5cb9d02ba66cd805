/*
 * Runs a scripted demo that feeds mock updates into a PulseActivityCenter, one scenario per
 * ActivityType, each on its own stream key. start resets a scenario to step 0 and submits it.
 * advance moves forward only the scenarios whose stream is still listed in center.active. submit
 * gives each stream key a rising version and builds the content from the scenario and its step
 * count. endAll ends every stream in the center and clears both counters, so the next start begins
 * at version 1.
 */
package co.fenvatra.app

import co.fenvatra.model.ActivityMetric
import co.fenvatra.model.ActivityType
import co.fenvatra.model.ContentState
import co.fenvatra.model.PulseColor
import co.fenvatra.model.StreamUpdate
import co.fenvatra.render.PulseActivityCenter

/**
 * Drives a FenvaTra [PulseActivityCenter] through each [ActivityType] with a
 * self-updating mock stream: one stream key per scenario and a monotonically
 * increasing version per stream.
 */
internal class DemoDriver(private val center: PulseActivityCenter) {

    /**
     * Each streamKey is distinct, so the per-stream version counter and the live-stream check in
     * advance never mix two scenarios.
     */
    enum class Demo(val label: String, val streamKey: String) {
        PROGRESS("Progress", "skybox-sync"),
        SEGMENTED("Segmented", "release-pipeline"),
        METRICS("Metrics", "profit-pulse"),
        STATS("Stats", "fleet-health"),
        TIMER("Timer", "next-sweep"),
        ALERT("Alert", "circuit-breaker"),
    }

    /**
     * Holds the last version sent per stream key; start does not reset it, so restarting a
     * scenario still sends a higher version than before.
     */
    private val versions = mutableMapOf<String, Long>()
    private val steps = mutableMapOf<Demo, Int>()

    fun start(demo: Demo) {
        steps[demo] = 0
        submit(demo)
    }

    /** Moves every scenario that still has a live stream one step forward. */
    fun advance() {
        // A stream that was ended or dismissed drops out of active, so its scenario stops
        // advancing until start is called again.
        val live = center.active.map { it.streamKey }.toSet()
        Demo.entries.filter { it.streamKey in live }.forEach { demo ->
            steps[demo] = (steps[demo] ?: 0) + 1
            submit(demo)
        }
    }

    fun endAll() {
        center.endAll()
        versions.clear()
        steps.clear()
    }

    private fun submit(demo: Demo) {
        // The first submit for a key sends version 1, and each later submit adds 1.
        val version = (versions[demo.streamKey] ?: 0L) + 1L
        versions[demo.streamKey] = version
        val state = stateFor(demo, steps[demo] ?: 0)
        center.submit(StreamUpdate(demo.streamKey, version, state))
    }

    /**
     * The output is built only from the scenario and its step, so the same step always produces
     * the same content; ALERT ignores the step entirely.
     */
    private fun stateFor(demo: Demo, step: Int): ContentState = when (demo) {
        // Percentage rises by 14 per step from 12: step 6 gives 96, and step 7 gives 110, which is
        // capped at 100.
        Demo.PROGRESS -> ContentState(
            title = "Skybox sync",
            subtitle = "Pushing listing changes",
            type = ActivityType.PROGRESS,
            percentage = (12 + step * 14).toDouble().coerceAtMost(100.0),
            color = PulseColor.CYAN,
            icon = "arrow.triangle.2.circlepath",
        )

        // Both indexes are capped. At step 7 the subtitle is "Ship" (index 4) and currentStep is
        // 5, which equals numberOfSteps.
        Demo.SEGMENTED -> ContentState(
            title = "Release pipeline",
            subtitle = STAGES.getOrElse(step.coerceAtMost(STAGES.lastIndex)) { "Done" },
            type = ActivityType.SEGMENTED_PROGRESS,
            numberOfSteps = STAGES.size,
            currentStep = step.coerceAtMost(STAGES.size),
            color = PulseColor.GRAY,
            stepColor = PulseColor.BLUE,
            stepColors = List(STAGES.size) { PulseColor.GREEN },
            icon = "checkmark.circle",
        )

        // At step 3 this shows Sales 149, Margin 37% and Listings 1171.
        Demo.METRICS -> ContentState(
            title = "Parking profit pulse",
            subtitle = "Last 24h",
            type = ActivityType.METRICS,
            metrics = listOf(
                ActivityMetric("Sales", (128 + step * 7).toString(), color = PulseColor.GREEN),
                ActivityMetric("Margin", (34 + step).toString(), unit = "%", color = PulseColor.LIME),
                ActivityMetric("Listings", (1204 - step * 11).toString()),
            ),
            color = PulseColor.GREEN,
            icon = "chart.bar",
        )

        // Success falls by 1 and Queued rises by 19 per step; at step 2 this gives 90% and 325.
        Demo.STATS -> ContentState(
            title = "Scraper fleet",
            subtitle = "Rolling window",
            type = ActivityType.STATS,
            metrics = listOf(
                ActivityMetric("Success", (92 - step).toString(), unit = "%", color = PulseColor.GREEN),
                ActivityMetric("Queued", (287 + step * 19).toString(), color = PulseColor.ORANGE),
            ),
            color = PulseColor.PURPLE,
            icon = "gauge",
        )

        // Even steps are running and odd steps are paused. The 900-second duration is sent only at
        // step 0, and later steps send null.
        Demo.TIMER -> ContentState(
            title = "Next market sweep",
            subtitle = if (step % 2 == 0) "Counting down" else "Paused",
            type = ActivityType.TIMER,
            durationSeconds = if (step == 0) 900.0 else null,
            countsDown = true,
            isRunning = step % 2 == 0,
            color = PulseColor.ORANGE,
            icon = "timer",
        )

        Demo.ALERT -> ContentState(
            title = "Circuit breaker tripped",
            type = ActivityType.ALERT,
            message = "Suppression queue crossed 100k listings on the XHP job server.",
            color = PulseColor.RED,
            icon = "exclamationmark.triangle.fill",
            autoDismissSeconds = 120,
        )
    }

    private companion object {
        val STAGES = listOf("Build", "Test", "Package", "Stage", "Ship")
    }
}
