/*
 * Pairs a segment length with its PulseColor, as listed in ProgressPlan.segments.
 */
package co.fenvatra.model

data class ProgressSegment(
    val length: Int,
    val color: PulseColor,
)
