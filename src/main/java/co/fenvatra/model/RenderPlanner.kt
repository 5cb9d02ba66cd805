/*
 * Turns one stream update and an already resolved activity type into a RenderPlan, with the
 * current time passed in by the caller. plan first builds a base plan from the shared state
 * fields: title, subtitle, accent, actions, auto-dismiss and icon. It then branches on the type to
 * add progress geometry, step segments, metrics text, alert flags or a timer. Timer continuity
 * depends on the caller passing back the previous TimerWindow, which is used when an update
 * carries no duration.
 */
package co.fenvatra.model

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Pure translation from a [StreamUpdate] to a [RenderPlan]. No clock
 * dependency — callers pass `nowEpochMillis` explicitly.
 */
object RenderPlanner {

    /** Fine-grained progress resolution. */
    const val PROGRESS_SCALE = 100

    fun plan(
        update: StreamUpdate,
        resolvedType: ActivityType,
        nowEpochMillis: Long,
        previousTimer: TimerWindow? = null,
    ): RenderPlan {
        val s = update.state
        // The accent falls back to blue and is also the default color for every progress segment
        // below.
        val accent = s.color ?: PulseColor.BLUE
        val base = RenderPlan(
            streamKey = update.streamKey,
            type = resolvedType,
            title = s.title.orEmpty(),
            subtitle = s.subtitle,
            accent = accent,
            actions = update.actions,
            autoDismissSeconds = s.autoDismissSeconds,
            icon = s.icon,
        )
        // The when has no else branch, so each ActivityType value needs its own branch here.
        return when (resolvedType) {
            ActivityType.PROGRESS -> withProgress(base, s, accent)
            ActivityType.SEGMENTED_PROGRESS -> withSegments(base, s, accent)
            ActivityType.METRICS, ActivityType.STATS -> withMetrics(base, s)
            // This is the only branch that sets alerting, and it also marks the plan as neither
            // ongoing nor promoted.
            ActivityType.ALERT -> base.copy(
                body = s.message,
                ongoing = false,
                promoted = false,
                alerting = true,
            )
            ActivityType.TIMER -> base.copy(timer = timerPlan(s, nowEpochMillis, previousTimer))
        }
    }

    /** 0..1 fraction, or null when indeterminate. */
    fun progressFraction(state: ContentState): Double? {
        // A percentage wins over value/upperLimit and is clamped, so a percentage of 150 gives
        // 1.0.
        state.percentage?.let { return (it / 100.0).coerceIn(0.0, 1.0) }
        val v = state.value
        val max = state.upperLimit
        // The max > 0 check avoids division by zero; for example, value 3 with upperLimit 8 gives
        // 0.375.
        if (v != null && max != null && max > 0.0) {
            return (v / max).coerceIn(0.0, 1.0)
        }
        return null
    }

    /** Resolve the timer window (anchored at now when a duration is given). */
    fun timerWindow(state: ContentState, nowEpochMillis: Long, previousTimer: TimerWindow?): TimerWindow {
        // countsDown is taken from the state first, then from the previous window, and otherwise
        // defaults to true.
        val countsDown = state.countsDown ?: previousTimer?.countsDown ?: true
        val duration = state.durationSeconds
        return when {
            // A duration restarts the window at now; for example, 90.5 seconds gives an end of now
            // + 90500 ms.
            duration != null -> TimerWindow(
                baseEpochMillis = nowEpochMillis,
                endEpochMillis = nowEpochMillis + (duration * 1000).roundToLong(),
                countsDown = countsDown,
            )
            // Without a duration, the previous base and end are kept and only countsDown can
            // change.
            previousTimer != null -> previousTimer.copy(countsDown = countsDown)
            else -> TimerWindow(
                baseEpochMillis = nowEpochMillis,
                endEpochMillis = null,
                countsDown = countsDown,
            )
        }
    }

    // --- progress / segmented -------------------------------------------------

    private fun withProgress(base: RenderPlan, s: ContentState, accent: PulseColor): RenderPlan {
        val fraction = progressFraction(s)
        // An indeterminate fraction draws zero filled units; a fraction of 0.375 gives 37.5, which
        // roundToInt turns into 38, so the chip reads "38%".
        val filled = ((fraction ?: 0.0) * PROGRESS_SCALE).roundToInt()
        val plan = ProgressPlan(
            progress = filled,
            max = PROGRESS_SCALE,
            indeterminate = fraction == null,
            segments = listOf(ProgressSegment(length = PROGRESS_SCALE, color = accent)),
        )
        return base.copy(progress = plan, chipText = fraction?.let { "${(it * PROGRESS_SCALE).roundToInt()}%" })
    }

    private fun withSegments(base: RenderPlan, s: ContentState, accent: PulseColor): RenderPlan {
        // Negative step counts become 0 and currentStep is clamped into 0..total. With 8 steps and
        // current 3, segments 0–2 use stepColors, segment 3 uses stepColor, the rest use the
        // accent, and the chip shows "3/8".
        val total = (s.numberOfSteps ?: 0).coerceAtLeast(0)
        val current = (s.currentStep ?: 0).coerceIn(0, total)
        val segments = (0 until total).map { i ->
            ProgressSegment(
                length = 1,
                color = when {
                    i < current -> s.stepColors.getOrNull(i) ?: accent
                    i == current -> s.stepColor ?: accent
                    else -> accent
                },
            )
        }
        val plan = ProgressPlan(
            progress = current,
            max = total,
            indeterminate = total == 0,
            segments = segments,
        )
        return base.copy(progress = plan, chipText = if (total > 0) "$current/$total" else null)
    }

    // --- metrics --------------------------------------------------------------

    private fun withMetrics(base: RenderPlan, s: ContentState): RenderPlan {
        // The list is capped at MAX_METRICS, and trim drops the leading space when a label is
        // empty.
        val metrics = s.metrics.take(ContentState.MAX_METRICS)
        val body = metrics.joinToString("  ·  ") { "${it.label} ${it.display()}".trim() }
        val chip = metrics.firstOrNull()?.display()
        return base.copy(metrics = metrics, body = body, chipText = chip)
    }

    // --- timer ----------------------------------------------------------------

    private fun timerPlan(s: ContentState, now: Long, previous: TimerWindow?): TimerPlan {
        val w = timerWindow(s, now, previous)
        val running = s.isRunning ?: true
        // The timer shows time remaining only when counting down toward a known end; otherwise it
        // shows time elapsed since the base. Both values are clamped at zero.
        val remainingOrElapsed = when {
            w.countsDown && w.endEpochMillis != null ->
                (w.endEpochMillis - now).coerceAtLeast(0L)
            else -> (now - w.baseEpochMillis).coerceAtLeast(0L)
        }
        return TimerPlan(
            baseEpochMillis = w.baseEpochMillis,
            endEpochMillis = w.endEpochMillis,
            countsDown = w.countsDown,
            running = running,
            // When paused, show a static preformatted duration instead of a live timer.
            frozenText = if (running) null else formatDuration(remainingOrElapsed),
        )
    }

    /**
     * Whole seconds are truncated, and negative input prints "0:00"; 3725000 ms gives "1:02:05",
     * while 65000 ms gives "1:05".
     */
    fun formatDuration(millis: Long): String {
        val total = (millis / 1000).coerceAtLeast(0)
        val h = total / 3600
        val m = (total % 3600) / 60
        val sec = total % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%d:%02d".format(m, sec)
    }
}

/** "342 kcal" style display of a metric. */
fun ActivityMetric.display(): String = listOfNotNull(value, unit).joinToString(" ")
