/*
 * Publishes the metric board as a lock-screen card through PulseActivityCenter, using
 * MetricBoard.STREAM_KEY. The enabled flag, the "as of" text and a version counter are kept in
 * private SharedPreferences. Each setter writes its value and then calls refresh. refresh either
 * submits a new versioned state with a PendingIntent that opens MainActivity, or ends the stream.
 */
package co.fenvatra.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import co.fenvatra.model.MetricBoard
import co.fenvatra.model.MetricSnapshot
import co.fenvatra.model.StreamUpdate
import co.fenvatra.render.PulseActivityCenter
import co.fenvatra.render.PulseMetricStore

/**
 * The metric board as a lock-screen card: one ongoing stream (key
 * `metric-board`) built from the stored metric snapshots, ended when the
 * card is disabled.
 */
internal object LockScreenCard {

    private const val PREFS_NAME = "fenvatra.lock_screen"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_AS_OF = "as_of"
    /**
     * This counter is stored in preferences, so versions keep rising across process restarts.
     */
    private const val KEY_VERSION = "version"

    fun isEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_ENABLED, false)

    fun setEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
        refresh(context)
    }

    fun setSubtitle(context: Context, asOf: String?) {
        prefs(context).edit().putString(KEY_AS_OF, asOf).apply()
        refresh(context)
    }

    /** Pushes the current board, or ends the stream when the card is disabled. */
    fun refresh(context: Context) {
        val center = PulseActivityCenter.get(context)
        // The state is null whenever the card is disabled, and then the stream is ended instead of
        // updated.
        val state = if (isEnabled(context)) MetricBoard.state(ordered(context), subtitle(context)) else null
        if (state == null) {
            center.end(MetricBoard.STREAM_KEY)
            return
        }
        val update = StreamUpdate(MetricBoard.STREAM_KEY, nextVersion(context), state)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for MainActivity.
        // FLAG_IMMUTABLE meets the mutability flag rule of newer Android versions.
        val intent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        center.submit(update, intent)
    }

    private fun subtitle(context: Context): String? =
        prefs(context).getString(KEY_AS_OF, null)?.takeIf { it.isNotBlank() }?.let {
            context.getString(R.string.lock_screen_subtitle, it)
        }

    fun ordered(context: Context): List<MetricSnapshot> =
        PulseMetricStore.get(context).getAll()
            .sortedBy { snapshot ->
                XhpMetrics.KEYS.indexOf(snapshot.metricKey).let { if (it < 0) Int.MAX_VALUE else it }
            }

    private fun nextVersion(context: Context): Long {
        // This is a read-then-write using apply, so two calls racing on separate threads could
        // read the same value.
        val next = prefs(context).getLong(KEY_VERSION, 0L) + 1L
        prefs(context).edit().putLong(KEY_VERSION, next).apply()
        return next
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
