package co.fenvatra.model

/**
 * A pure, display-ready plan for one metric snapshot — what a widget should show: a label
 * ([title]), the already-formatted [valueText], an optional [caption] (a relative "updated"
 * age), and an [accent] color preset.
 *
 * It holds plain strings and a [PulseColor] preset, not Android types.
 */
data class WidgetPlan(
    val metricKey: String,
    val title: String,
    val valueText: String,
    val caption: String? = null,
    val accent: PulseColor = PulseColor.BLUE,
)
