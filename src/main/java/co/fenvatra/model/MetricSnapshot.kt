/*
 * Holds one metric's latest state and converts it to and from a string-keyed map. Display fields
 * left null can be filled from an earlier snapshot, while the value, timestamp and removal flag
 * always stay this snapshot's own.
 */
package co.fenvatra.model

data class MetricSnapshot(
    val metricKey: String,
    val name: String? = null,
    val format: MetricFormat? = null,
    val currency: String? = null,
    val unit: String? = null,
    val numberValue: Double? = null,
    val rawValue: String? = null,
    val color: PulseColor? = null,
    val updatedAtMillis: Long? = null,
    val removed: Boolean = false,
) {
    /**
     * Returns a copy where null name, format, currency, unit and color take the values from
     * previous. The value fields, updatedAtMillis and removed are never inherited.
     */
    fun inheriting(previous: MetricSnapshot?): MetricSnapshot {
        if (previous == null) return this
        return copy(
            name = name ?: previous.name,
            format = format ?: previous.format,
            currency = currency ?: previous.currency,
            unit = unit ?: previous.unit,
            color = color ?: previous.color,
        )
    }

    /**
     * Null fields are left out instead of being written as null. removed is written only when
     * true, and fromMap reads a missing entry as false.
     */
    fun toMap(): Map<String, Any> = buildMap {
        put("metric_key", metricKey)
        name?.let { put("name", it) }
        format?.let { put("format", it.wire) }
        currency?.let { put("currency", it) }
        unit?.let { put("unit", it) }
        // The raw text goes first: fromMap reads the number back from it, so "1.10" stays "1.10".
        (rawValue ?: numberValue)?.let { put("value", it) }
        color?.let { put("color", it.wire) }
        updatedAtMillis?.let { put("updated_at", it) }
        if (removed) put("removed", true)
    }

    companion object {
        /**
         * metricKey becomes an empty string when its entry is absent. numberValue and rawValue are
         * both read from the one value entry.
         */
        fun fromMap(map: Map<String, Any?>): MetricSnapshot {
            val rawValue = map["value"]
            return MetricSnapshot(
                metricKey = map["metric_key"].asString().orEmpty(),
                name = map["name"].asString(),
                format = MetricFormat.fromWire(map["format"].asString()),
                currency = map["currency"].asString(),
                unit = map["unit"].asString(),
                numberValue = rawValue.asDouble(),
                rawValue = rawValue.asString(),
                color = PulseColor.fromWire(map["color"].asString()),
                updatedAtMillis = map["updated_at"].asLong(),
                removed = map["removed"].asBoolean() == true,
            )
        }
    }
}
