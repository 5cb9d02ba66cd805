package co.fenvatra.model

/**
 * Where a chronometer should be anchored and in which direction it runs.
 *
 * @param baseEpochMillis wall-clock anchor of the chronometer.
 * @param endEpochMillis terminal wall-clock instant for a bounded timer, or null for an unbounded
 *   stopwatch.
 * @param countsDown true when the chronometer should count down to [endEpochMillis].
 * @param running false when paused.
 * @param frozenText the text to display statically while paused.
 */
data class TimerPlan(
    val baseEpochMillis: Long,
    val endEpochMillis: Long?,
    val countsDown: Boolean,
    val running: Boolean,
    val frozenText: String? = null
)
