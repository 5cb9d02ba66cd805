package co.fenvatra.render

import android.content.Context

import co.fenvatra.model.MetricSnapshot
import co.fenvatra.model.Validation

import org.json.JSONObject

/**
 * Process-wide store of the latest metric snapshot per `metricKey`, persisted
 * as one JSON blob per key.
 *
 * State survives process death. Producers send deltas (only the changed
 * fields); the store merges each delta onto the previous snapshot before
 * storing, so persisted state is always a full snapshot.
 */
class PulseMetricStore(
    context: Context,
    private val clock: () -> Long = System::currentTimeMillis,
) {

    sealed interface Outcome {
        /** The snapshot was stored (full, with `updatedAtMillis` stamped). */
        data class Updated(val snapshot: MetricSnapshot) : Outcome
        /** The metric was removed from the active set. */
        data class Removed(val metricKey: String) : Outcome
        /** The snapshot failed validation and was dropped. */
        data class Rejected(val errors: List<String>) : Outcome
    }

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Fired after any mutation (submit/clear) so the sync layer can re-render. */
    @Volatile
    var onChange: (() -> Unit)? = null

    fun getAll(): List<MetricSnapshot> = synchronized(this) {
        // Non-string values and entries that fail to decode are skipped rather than failing the
        // whole list. Sorting by key gives a stable order.
        prefs.all.values
            .mapNotNull { (it as? String)?.let(::decode) }
            .sortedBy { it.metricKey }
    }

    operator fun get(metricKey: String): MetricSnapshot? = synchronized(this) {
        getLocked(metricKey)
    }

    /**
     * Merges [snapshot] onto the current one, validates the result, stamps
     * `updatedAtMillis`, and stores (or removes) the metric.
     */
    fun submit(snapshot: MetricSnapshot): Outcome {
        // Read, merge and write share one lock. Otherwise two concurrent deltas for the same key
        // could both merge onto the same old snapshot, and one delta's fields would be lost.
        val outcome = synchronized(this) {
            // On a key's first submission there is no previous snapshot, so the delta is merged
            // onto null.
            val merged = snapshot.inheriting(getLocked(snapshot.metricKey))
            val report = Validation.validateMetric(merged)
            if (!report.isValid) {
                Outcome.Rejected(report.errors)
            } else if (merged.removed) {
                // apply() persists asynchronously, but the in-memory prefs change at once, so the
                // next getLocked already sees the removal.
                prefs.edit().remove(merged.metricKey).apply()
                Outcome.Removed(merged.metricKey)
            } else {
                // A timestamp supplied by the producer is kept. Only a missing one is stamped from
                // the clock.
                val stamped = merged.copy(updatedAtMillis = merged.updatedAtMillis ?: clock())
                prefs.edit().putString(stamped.metricKey, encode(stamped)).apply()
                Outcome.Updated(stamped)
            }
        }
        // Invoked outside the lock, so listener work doesn't hold up other store callers. It fires
        // for Rejected outcomes too.
        onChange?.invoke()
        return outcome
    }

    /** Drops every stored metric. */
    fun clear() {
        synchronized(this) { prefs.edit().clear().apply() }
        onChange?.invoke()
    }

    private fun getLocked(metricKey: String): MetricSnapshot? =
        prefs.getString(metricKey, null)?.let(::decode)

    private fun encode(snapshot: MetricSnapshot): String =
        JSONObject(snapshot.toMap()).toString()

    /**
     * Malformed JSON or a fromMap failure yields null, so a corrupt entry reads as absent.
     */
    private fun decode(raw: String): MetricSnapshot? = runCatching {
        val obj = JSONObject(raw)
        val map = buildMap<String, Any?> {
            obj.keys().forEach { key -> put(key, obj.get(key)) }
        }
        MetricSnapshot.fromMap(map)
    }.getOrNull()

    companion object {
        private const val PREFS_NAME = "fenvatra.metrics"

        @Volatile
        private var instance: PulseMetricStore? = null

        // Double-checked init: only the first caller's context is used. The store keeps just its
        // applicationContext prefs.
        fun get(context: Context): PulseMetricStore =
            instance ?: synchronized(this) {
                instance ?: PulseMetricStore(context).also { instance = it }
            }
    }
}
