package co.fenvatra.render

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import co.fenvatra.model.ActivityType
import co.fenvatra.model.ReconcileDecision
import co.fenvatra.model.RenderPlan
import co.fenvatra.model.RenderPlanner
import co.fenvatra.model.StreamReconciler
import co.fenvatra.model.StreamUpdate
import co.fenvatra.model.TimerWindow
import co.fenvatra.model.Validation

/**
 * Owns the registry of live Pulse streams and drives notifications through the shared
 * planner/reconciler core. Thread-safe: all mutation happens behind a single lock.
 */
public class PulseActivityCenter internal constructor(
    context: Context,
    private val clock: () -> Long = System::currentTimeMillis,
) {

    /** A stream currently rendered on screen. */
    public data class ActiveStream(
        val streamKey: String,
        val notificationId: Int,
        /** The resolved activity type the stream is locked to. */
        val type: ActivityType,
        val plan: RenderPlan,
        /** The most recently applied update. */
        val update: StreamUpdate,
        /** Current timer window, or null when the stream has no timer. */
        val timer: TimerWindow?,
        val updatedAtMillis: Long,
    )

    /** What happened to a submitted update. */
    public sealed interface Outcome {
        /** The update posted a notification (or replaced the current one). */
        public data class Posted(val stream: ActiveStream, val evicted: String?) : Outcome

        /** The update failed validation. */
        public data class Rejected(val errors: List<String>) : Outcome

        /** The reconciler declined to apply the update, so it did not render. */
        public data class Dropped(val reason: ReconcileDecision) : Outcome

        /** The stream was ended and its notification dismissed. */
        public data class Ended(val streamKey: String) : Outcome
    }

    private val appContext = context.applicationContext
    private val notifications = NotificationManagerCompat.from(appContext)
    private val reconciler = StreamReconciler()
    /**
     * Only read or written while holding the lock on this.
     */
    private val streams = LinkedHashMap<String, ActiveStream>()

    private var nextId = 8100

    /**
     * Invoked synchronously whenever the registry mutates (a stream is posted, replaced,
     * or ended), on the calling thread. Invoked outside the registry lock so a slow
     * observer never stalls publishing.
     */
    @Volatile
    public var onChange: (() -> Unit)? = null

    /** Snapshot of the streams currently on screen. */
    public val active: List<ActiveStream>
        get() = synchronized(this) { streams.values.toList() }

    /**
     * Applies one update and posts the resulting notification.
     *
     * @param contentIntent optional intent launched when the notification body is tapped.
     */
    public fun submit(update: StreamUpdate, contentIntent: PendingIntent? = null): Outcome {
        // The observer runs after the lock is released and fires on every submit, including
        // Rejected and Dropped outcomes.
        val result = synchronized(this) { applyInternal(update, contentIntent) }
        onChange?.invoke()
        return result
    }

    private fun applyInternal(update: StreamUpdate, contentIntent: PendingIntent?): Outcome {
        val keyErrors = Validation.validateStreamKey(update.streamKey)
        if (!keyErrors.isValid) {
            return Outcome.Rejected(keyErrors.errors)
        }

        // Ended updates skip type validation and the reconciler version check; only the key is
        // validated.
        if (update.ended) return endInternal(update.streamKey)

        // Resolve the locked type first: a delta may omit it, in which case the stream's
        // established type is authoritative.
        val existing = streams[update.streamKey]
        val resolvedType = update.state.type ?: existing?.type

        val validation = Validation.validate(update.state, resolvedType)
        if (!validation.isValid) return Outcome.Rejected(validation.errors)
        // The assertion assumes validation has rejected a state whose type could not be resolved.
        val type = resolvedType!!

        // The reconciler is consulted only after validation, so rejected updates never advance its
        // version state.
        val decision = reconciler.accept(update.streamKey, update.version)
        if (decision.decision != ReconcileDecision.APPLY) {
            return Outcome.Dropped(decision.decision)
        }

        // A stream evicted by the reconciler has its notification cancelled too.
        decision.evicted?.let { cancelInternal(it) }

        val now = clock()
        // The existing timer is passed in so a delta can keep the running window.
        val plan = RenderPlanner.plan(update, type, now, existing?.timer)
        // Reusing the id makes notify replace the current notification; new streams draw from the
        // counter, and ended ids are never reused.
        val id = existing?.notificationId ?: nextId++
        val stream = ActiveStream(
            streamKey = update.streamKey,
            notificationId = id,
            type = type,
            plan = plan,
            update = update,
            timer = plan.timer?.let { TimerWindow(it.baseEpochMillis, it.endEpochMillis, it.countsDown) },
            updatedAtMillis = now,
        )

        PulseChannels.ensure(appContext)
        notifications.notify(id, PulseNotifications.build(appContext, plan, contentIntent))

        // A put on an existing key does not move it in a LinkedHashMap, so the key is removed
        // first; active then lists the least recently updated stream first.
        streams.remove(update.streamKey) // re-insert so iteration order tracks recency
        streams[update.streamKey] = stream
        return Outcome.Posted(stream, decision.evicted)
    }

    /** Ends one stream: cancels its notification and resets its reconciler state. */
    public fun end(streamKey: String): Outcome {
        val result = synchronized(this) { endInternal(streamKey) }
        onChange?.invoke()
        return result
    }

    /**
     * An unknown key still resets the reconciler and reports Ended.
     */
    private fun endInternal(streamKey: String): Outcome {
        cancelInternal(streamKey)
        return Outcome.Ended(streamKey)
    }

    /** Ends every active stream. */
    public fun endAll() {
        // The keys are copied because endInternal removes entries, and iterating the live key set
        // would throw ConcurrentModificationException.
        synchronized(this) { streams.keys.toList().forEach { endInternal(it) } }
        onChange?.invoke()
    }

    private fun cancelInternal(streamKey: String) {
        streams.remove(streamKey)?.let { notifications.cancel(it.notificationId) }
        reconciler.end(streamKey)
    }

    public companion object {
        @Volatile
        private var instance: PulseActivityCenter? = null

        /** The process-wide center, created lazily on first use. */
        public fun get(context: Context): PulseActivityCenter =
            instance ?: synchronized(this) {
                // The context passed on later calls is ignored; only the first caller's
                // application context is kept.
                instance ?: PulseActivityCenter(context).also { instance = it }
            }
    }
}
