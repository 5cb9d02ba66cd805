/*
 * Progress bar state: progress out of max, optionally indeterminate or split into coloured
 * segments.
 */
package co.fenvatra.model

data class ProgressPlan(
    val progress: Int,
    val max: Int,
    val indeterminate: Boolean = false,
    val segments: List<ProgressSegment> = emptyList(),
)
