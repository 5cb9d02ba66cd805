package co.fenvatra.model

/**
 * Intermediate timer window: an anchor, an optional end instant and the count direction.
 */
data class TimerWindow(
    val baseEpochMillis: Long,
    val endEpochMillis: Long?,
    val countsDown: Boolean
)
