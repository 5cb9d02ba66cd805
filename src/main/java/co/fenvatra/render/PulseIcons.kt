/*
 * Picks the small-icon drawable for a notification. A producer's icon name is normalized and
 * looked up in a fixed name table, and when that misses, the activity type decides. The
 * notification builder calls resolve once per build with the plan's icon and type.
 */
package co.fenvatra.render

import co.fenvatra.model.ActivityType

/**
 * Maps producer icon names (SF Symbol-style names) onto the library's
 * drawables. Unknown names fall back to the activity-type glyph.
 */
internal object PulseIcons {

    /**
     * Every key is lowercase because resolve lowercases its input, so a key with capitals would
     * never match. Only four drawables appear as values.
     */
    private val BY_SYMBOL: Map<String, Int> = buildMap {
        listOf("timer", "clock", "clock.fill", "stopwatch", "stopwatch.fill", "hourglass")
            .forEach { put(it, R.drawable.ic_pulse_timer) }
        listOf(
            "exclamationmark.triangle",
            "exclamationmark.triangle.fill",
            "exclamationmark.circle",
            "exclamationmark.circle.fill",
            "bell",
            "bell.fill",
            "bell.badge",
        ).forEach { put(it, R.drawable.ic_pulse_alert) }
        listOf(
            "chart.bar",
            "chart.bar.fill",
            "chart.line.uptrend.xyaxis",
            "chart.pie",
            "chart.pie.fill",
            "dollarsign.circle",
            "dollarsign.circle.fill",
            "gauge",
        ).forEach { put(it, R.drawable.ic_pulse_metrics) }
        listOf(
            "arrow.triangle.2.circlepath",
            "arrow.clockwise",
            "arrow.down.circle",
            "arrow.up.circle",
            "checkmark.circle",
            "checkmark.circle.fill",
            "gearshape",
        ).forEach { put(it, R.drawable.ic_pulse_progress) }
    }

    fun forType(type: ActivityType): Int = when (type) {
        ActivityType.TIMER -> R.drawable.ic_pulse_timer
        ActivityType.ALERT -> R.drawable.ic_pulse_alert
        ActivityType.METRICS, ActivityType.STATS -> R.drawable.ic_pulse_metrics
        ActivityType.PROGRESS, ActivityType.SEGMENTED_PROGRESS -> R.drawable.ic_pulse_progress
    }

    fun resolve(symbol: String?, type: ActivityType): Int {
        // For example, " Bell.Fill " becomes "bell.fill" and maps to the alert drawable, while
        // null or any unlisted name falls back to forType.
        val normalized = symbol?.trim()?.lowercase().orEmpty()
        return BY_SYMBOL[normalized] ?: forType(type)
    }
}
