/*
 * Builds one stats card from metric snapshots, skipping removed ones and labeling each remaining
 * cell by its name, or by its key when the name is blank. Values come from WidgetPlanner.valueText
 * with the given locale.
 */
package co.fenvatra.model

import java.util.Locale

/**
 * Turns [MetricSnapshot]s into a stats [ContentState].
 */
object MetricBoard {

    const val STREAM_KEY = "metric-board"

    private const val TITLE = "Metrics"

    /** Returns null when no snapshot yields a cell with a label and a value. */
    fun state(
        snapshots: List<MetricSnapshot>,
        subtitle: String? = null,
        locale: Locale = Locale.getDefault(),
    ): ContentState? {
        // The filter runs after formatting and take runs last, so up to eight usable cells
        // survive: with 12 snapshots, 2 removed and 1 blank value, 8 of the 9 remaining cells are
        // kept.
        val cells = snapshots
            .asSequence()
            .filterNot { it.removed }
            .map { snapshot ->
                ActivityMetric(
                    label = snapshot.name?.takeIf { it.isNotBlank() } ?: snapshot.metricKey,
                    value = WidgetPlanner.valueText(snapshot, locale),
                    color = snapshot.color,
                )
            }
            .filter { it.label.isNotBlank() && it.value.isNotBlank() }
            .take(ContentState.MAX_METRICS)
            .toList()
        if (cells.isEmpty()) return null
        // The card color follows the first cell, falling back to green.
        return ContentState(
            title = TITLE,
            subtitle = subtitle,
            type = ActivityType.STATS,
            color = cells.first().color ?: PulseColor.GREEN,
            metrics = cells,
            icon = "chart.bar",
        )
    }
}
