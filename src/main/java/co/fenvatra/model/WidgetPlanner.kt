package co.fenvatra.model

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.abs

/**
 * Pure, dependency-free widget planning helper (model layer — no Android, no Compose).
 *
 * Turns a [MetricSnapshot] into a display-ready [WidgetPlan] — the metric label, an
 * already-formatted value string, a relative "updated" caption, and the metric's accent color.
 *
 * Formatting is driven by the snapshot's [MetricFormat]:
 *  - STRING → [MetricSnapshot.rawValue] verbatim
 *  - NUMBER → locale grouping + up to 2 fraction digits, K/M/B compaction for large values
 *  - PERCENT → number + "%"
 *  - UNIT → number + optional unit suffix
 *  - CURRENCY → localized currency for the ISO 4217 code (falls back to "CODE number")
 */
object WidgetPlanner {

    /** Plan one snapshot; [locale] for number/currency formatting defaults to the system default. */
    fun plan(
        snapshot: MetricSnapshot,
        nowMillis: Long,
        locale: Locale = Locale.getDefault(),
    ): WidgetPlan = WidgetPlan(
        metricKey = snapshot.metricKey,
        title = snapshot.name?.takeIf { it.isNotBlank() } ?: snapshot.metricKey,
        valueText = valueText(snapshot, locale),
        caption = updatedCaption(snapshot.updatedAtMillis, nowMillis),
        accent = snapshot.color ?: PulseColor.BLUE,
    )

    /**
     * A coarse, human relative-time caption for [updatedAtMillis] as of [nowMillis], e.g.
     * "just now", "5m ago". Null when there is no timestamp. Never negative: a future-dated
     * timestamp clamps to 0 and reads "just now".
     */
    fun updatedCaption(updatedAtMillis: Long?, nowMillis: Long): String? {
        if (updatedAtMillis == null) return null
        // A future timestamp clamps to zero, and the division floors, so 119 seconds reads "1m
        // ago" and 90 minutes reads "1h ago".
        val minutes = ((nowMillis - updatedAtMillis).coerceAtLeast(0L)) / 60_000L
        return when {
            minutes < 1L -> "just now"
            minutes < 60L -> "${minutes}m ago"
            minutes < 24L * 60L -> "${minutes / 60L}h ago"
            else -> "${minutes / (24L * 60L)}d ago"
        }
    }

    /** Format the snapshot's value per its declared [MetricFormat]. */
    fun valueText(snapshot: MetricSnapshot, locale: Locale = Locale.getDefault()): String {
        val number = snapshot.numberValue
        val raw = snapshot.rawValue ?: ""
        // An explicit STRING format always wins, and a missing number falls back to the raw text,
        // so the number!! calls below only run with a number present.
        val format = when {
            snapshot.format == MetricFormat.STRING -> MetricFormat.STRING
            number == null -> MetricFormat.STRING
            else -> snapshot.format ?: MetricFormat.NUMBER
        }
        return when (format) {
            MetricFormat.STRING -> raw
            MetricFormat.NUMBER -> numberText(number!!, locale)
            MetricFormat.PERCENT -> "${numberText(number!!, locale)}%"
            // A blank or null unit is dropped, so no trailing space is left after the number.
            MetricFormat.UNIT -> listOf(numberText(number!!, locale), snapshot.unit?.takeIf { it.isNotBlank() })
                .filterNotNull()
                .joinToString(" ")
            MetricFormat.CURRENCY -> currencyText(number!!, snapshot.currency, locale)
        }
    }

    private fun numberText(value: Double, locale: Locale): String = when {
        abs(value) >= 1_000_000_000.0 -> compactText(value / 1_000_000_000.0, "B", locale)
        abs(value) >= 1_000_000.0 -> compactText(value / 1_000_000.0, "M", locale)
        // Compaction starts at 100,000, not 1,000: 99,999 stays grouped as "99,999", while 150,000
        // reads "150K".
        abs(value) >= COMPACT_FROM -> compactText(value / 1_000.0, "K", locale)
        else -> NumberFormat.getNumberInstance(locale).apply {
            maximumFractionDigits = 2
            minimumFractionDigits = 0
        }.format(value)
    }

    /**
     * Scaled values are mostly below 1,000, so grouping is turned off; one fraction digit gives
     * 1,250,000 as "1.3M" or "1.2M", depending on rounding mode.
     */
    private fun compactText(scaled: Double, suffix: String, locale: Locale): String =
        NumberFormat.getNumberInstance(locale).apply {
            maximumFractionDigits = 1
            minimumFractionDigits = 0
            isGroupingUsed = false
        }.format(scaled) + suffix

    private fun currencyText(value: Double, code: String?, locale: Locale): String {
        // A null code becomes USD, which resolves, so the fallback only runs for an unrecognized
        // non-null code, e.g. "XYZ 12.5".
        val currency = runCatching { Currency.getInstance((code ?: DEFAULT_CURRENCY).uppercase(Locale.ROOT)) }.getOrNull()
            ?: return "${code!!.uppercase(Locale.ROOT)} ${numberText(value, locale)}"

        // Large amounts use compact display: $116.5K, not $116,547.11.
        if (abs(value) >= COMPACT_FROM) {
            // The symbol is always prefixed, wherever the locale would normally place it.
            return currency.getSymbol(locale) + numberText(value, locale)
        }

        // With zero minimum fraction digits, 12.50 prints as "$12.5" in a US locale.
        return NumberFormat.getCurrencyInstance(locale).apply {
            this.currency = currency
            maximumFractionDigits = 2
            minimumFractionDigits = 0
        }.format(value)
    }

    private const val COMPACT_FROM = 100_000.0

    private const val DEFAULT_CURRENCY = "USD"
}
