package co.fenvatra.model

/** A single labelled value. */
data class ActivityMetric(
    val label: String,
    val value: String,
    val unit: String? = null,
    val color: PulseColor? = null,
) {
    companion object {
        /**
         * Numeric values are stored as text, so 12.0 becomes "12". Unit and color stay null when
         * absent.
         */
        fun fromMap(map: Map<String, Any?>): ActivityMetric {
            // Missing label or value falls back to an empty string.
            val label = map["label"].asString() ?: ""
            val value = map["value"].asString() ?: ""
            return ActivityMetric(
                label = label,
                value = value,
                unit = map["unit"].asString(),
                color = PulseColor.fromWire(map["color"].asString()),
            )
        }
    }
}
