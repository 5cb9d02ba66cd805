package co.fenvatra.app

import co.fenvatra.model.ActivityMetric
import co.fenvatra.model.ActivityType
import co.fenvatra.model.ContentState
import co.fenvatra.model.PulseColor
import co.fenvatra.model.StreamUpdate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Maps an XHP `pulse` envelope to a [StreamUpdate] for the `xhp-pulse` stream.
 *
 * The payload carries an optional `as_of` timestamp and a `metrics` list of
 * `{"key": ..., "value": ...}` entries. Keys carry no display labels, so they
 * are humanized here. The subtitle shows the clock time of `as_of` when present.
 */
object XhpPulse {
    const val STREAM_KEY = "xhp-pulse"

    fun update(
        map: Map<String, Any?>,
        envelopeTitle: String?,
        fallbackEpochSeconds: Long,
    ): StreamUpdate? {
        val raw = map["metrics"] as? List<*> ?: emptyList<Any>()
        val entries = raw.mapNotNull { it as? Map<*, *> }
        if (entries.isEmpty()) return null

        // A missing or unparsable as_of becomes null, so the subtitle reads just "Today" and the
        // timestamp falls back to fallbackEpochSeconds.
        val asOf = runCatching { OffsetDateTime.parse(map["as_of"] as? String ?: "") }.getOrNull()

        // Only the first eight map entries are considered, and invalid ones among them are then
        // dropped, so fewer than eight metrics may show.
        val state = ContentState(
            title = envelopeTitle?.takeIf { it.isNotBlank() } ?: "XHP pulse",
            subtitle = asOf?.let { "Today · as of ${timeOfDay(it)}" } ?: "Today",
            type = ActivityType.METRICS,
            color = PulseColor.GREEN,
            metrics = entries.take(ContentState.MAX_METRICS).mapNotNull(::metric),
            icon = "chart.bar",
        )
        return StreamUpdate(STREAM_KEY, asOf?.toEpochSecond() ?: fallbackEpochSeconds, state)
    }

    private fun metric(entry: Map<*, *>): ActivityMetric? {
        val key = entry["key"] as? String ?: return null
        val value = entry["value"] as? Number ?: return null
        val number = value.toDouble()
        // Profit figures are shown as money and tinted green.
        val isProfit = "profit" in key
        return ActivityMetric(
            label = label(key),
            value = if (isProfit) money(number) else count(number),
            color = if (isProfit) PulseColor.GREEN else null,
        )
    }

    /**
     * For example, "net_profit_today" becomes "Net profit".
     */
    private fun label(key: String): String =
        key.removeSuffix("_today").replace('_', ' ')
            .replaceFirstChar { it.uppercase() }

    private fun money(value: Double) = String.format(Locale.US, "\$%,.2f", value)

    private fun count(value: Double): String =
        if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

    private fun timeOfDay(asOf: OffsetDateTime): String =
        TIME.format(asOf.atZoneSameInstant(ZoneId.systemDefault()))

    private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
}
