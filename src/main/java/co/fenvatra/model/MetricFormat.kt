/*
 * Lists the metric value formats and maps their wire strings back to entries.
 */
package co.fenvatra.model

/** How a metric value is formatted. */
enum class MetricFormat(val wire: String) {
    NUMBER("number"),
    CURRENCY("currency"),
    PERCENT("percent"),
    UNIT("unit"),
    STRING("string");

    companion object {
        /**
         * Exact, case-sensitive match; null or unknown strings give null.
         */
        fun fromWire(value: String?): MetricFormat? = entries.firstOrNull { it.wire == value }
    }
}
