/*
 * Defines the four home-screen widget metrics as placeholder snapshots and seeds the ones the
 * store lacks. DEFINITIONS builds each snapshot through definition(), KEYS lists their keys in the
 * same order, and ensureDefinitions checks PulseMetricStore for each key before submitting through
 * PulseMetricWidget.
 */
package co.fenvatra.app

import android.content.Context
import co.fenvatra.model.MetricFormat
import co.fenvatra.model.MetricSnapshot
import co.fenvatra.model.PulseColor
import co.fenvatra.render.PulseMetricStore

/**
 * Define las métricas persistentes que alimentan el widget de la pantalla de
 * inicio.
 */
object XhpMetrics {

    const val PARKING_PROFIT = "parking_profit_today"
    const val PARKING_SALES = "parking_sales_today"
    const val ASSIGNMENT_PROFIT = "assignment_profit_today"
    const val ASSIGNMENT_SALES = "assignment_sales_today"

    /**
     * Shown as each metric's raw value until a real value is submitted for that key.
     */
    const val PLACEHOLDER = "—"

    val DEFINITIONS: List<MetricSnapshot> = listOf(
        definition(
            PARKING_PROFIT,
            "Parking profit",
            MetricFormat.CURRENCY,
            PulseColor.GREEN,
        ),
        definition(
            PARKING_SALES,
            "Parking sales",
            MetricFormat.NUMBER,
            PulseColor.LIME,
        ),
        definition(
            ASSIGNMENT_PROFIT,
            "Assignment profit",
            MetricFormat.CURRENCY,
            PulseColor.CYAN,
        ),
        definition(
            ASSIGNMENT_SALES,
            "Assignment sales",
            MetricFormat.NUMBER,
            PulseColor.BLUE,
        ),
    )

    /**
     * Keeps the DEFINITIONS order: parking profit, parking sales, assignment profit, then
     * assignment sales.
     */
    val KEYS: List<String> = DEFINITIONS.map { it.metricKey }

    // Inicializa cada clave solo si todavía no existe, de modo que NO se
    // sobreescriba un valor ya calculado o sincronizado.
    fun ensureDefinitions(context: Context) {
        val store = PulseMetricStore.get(context)
        // filter does every store lookup before any submit runs, so the submits cannot change
        // which metrics get seeded.
        DEFINITIONS
            .filter { store.get(it.metricKey) == null }
            .forEach { PulseMetricWidget.submit(context, it) }
    }

    /**
     * Attaches "USD" only to CURRENCY metrics, so PARKING_PROFIT gets "USD" and PARKING_SALES gets
     * null.
     */
    private fun definition(
        key: String,
        name: String,
        format: MetricFormat,
        color: PulseColor,
    ): MetricSnapshot = MetricSnapshot(
        metricKey = key,
        name = name,
        format = format,
        currency = if (format == MetricFormat.CURRENCY) "USD" else null,
        rawValue = PLACEHOLDER,
        color = color,
    )
}
