/*
 * Holds the state object sent to native and builds it from a map with snake_case keys. fromMap
 * reads each scalar key through the as* conversion helpers and passes type and color strings to
 * their fromWire lookups. For step_colors and metrics, mapNotNull drops any entry whose lookup or
 * conversion gives null, so those lists hold only parsed items. Auto-dismiss accepts either
 * seconds or minutes and stores whole seconds.
 */
package co.fenvatra.model

/**
 * The state pushed to native.
 *
 * Every field is optional so a partial update is a one-line [copy].
 */
data class ContentState(
    val title: String? = null,
    val subtitle: String? = null,
    val type: ActivityType? = null,
    val numberOfSteps: Int? = null,
    val currentStep: Int? = null,
    val percentage: Double? = null,
    val value: Double? = null,
    val upperLimit: Double? = null,
    val durationSeconds: Double? = null,
    val countsDown: Boolean? = null,
    val isRunning: Boolean? = null,
    val color: PulseColor? = null,
    val stepColor: PulseColor? = null,
    val stepColors: List<PulseColor> = emptyList(),
    val metrics: List<ActivityMetric> = emptyList(),
    val message: String? = null,
    val icon: String? = null,
    val badge: String? = null,
    /** Whole-second auto-dismiss time. */
    val autoDismissSeconds: Int? = null,
) {
    /**
     * MetricBoard applies this cap with take; fromMap keeps every parsed metric without trimming.
     */
    companion object {
        /** Maximum number of metric cells in a state. */
        const val MAX_METRICS = 8

        /**
         * Builds from a map. `auto_dismiss_seconds` is preferred over `auto_dismiss_minutes`.
         */
        fun fromMap(map: Map<String, Any?>): ContentState {
            // Seconds win whenever present; minutes count only when seconds is null, so minutes 3
            // alone gives 180, and seconds 45 with minutes 3 gives 45.
            val autoSeconds = map["auto_dismiss_seconds"].asInt()
            val autoMinutes = map["auto_dismiss_minutes"].asInt()
            // A missing or non-List step_colors or metrics value becomes an empty list, and
            // metrics entries that are not maps are skipped before ActivityMetric.fromMap runs.
            return ContentState(
                title = map["title"].asString(),
                subtitle = map["subtitle"].asString(),
                type = ActivityType.fromWire(map["type"].asString()),
                numberOfSteps = map["number_of_steps"].asInt(),
                currentStep = map["current_step"].asInt(),
                percentage = map["percentage"].asDouble(),
                value = map["value"].asDouble(),
                upperLimit = map["upper_limit"].asDouble(),
                durationSeconds = map["duration_seconds"].asDouble(),
                countsDown = map["counts_down"].asBoolean(),
                isRunning = map["is_running"].asBoolean(),
                color = PulseColor.fromWire(map["color"].asString()),
                stepColor = PulseColor.fromWire(map["step_color"].asString()),
                stepColors = (map["step_colors"] as? List<*> ?: emptyList<Any?>())
                    .mapNotNull { PulseColor.fromWire(it.asString()) },
                metrics = (map["metrics"] as? List<*> ?: emptyList<Any?>())
                    .mapNotNull { (it as? Map<String, Any?>)?.let(ActivityMetric::fromMap) },
                message = map["message"].asString(),
                icon = map["icon"].asString(),
                badge = map["badge"].asString(),
                autoDismissSeconds = autoSeconds ?: autoMinutes?.times(60),
            )
        }
    }
}
