package co.fenvatra.model

/**
 * Tracks per-stream update versions. Decides whether an inbound update should be applied, is a
 * duplicate, or is stale. Also enforces the active-stream cap (the oldest is evicted in favour of
 * the newest).
 *
 * Only the version bookkeeping lives here; callers act on the returned result.
 */
class StreamReconciler(val maxActive: Int = DEFAULT_MAX_ACTIVE) {

    /**
     * Insertion order doubles as recency, because accept removes and re-inserts a key; the first
     * key is always the eviction candidate.
     */
    private val versions = LinkedHashMap<String, Long>()

    /** Active stream keys in insertion order (oldest first). */
    val activeKeys: List<String> get() = versions.keys.toList()

    val activeCount: Int get() = versions.size

    /** The last version seen for a stream, or null if it isn't active. */
    fun versionOf(streamKey: String): Long? = versions[streamKey]

    /**
     * Reconciles an inbound update. Returns [ReconcileDecision.APPLY] (recording the version) when
     * it should be rendered, [ReconcileDecision.DROP_STALE] / [ReconcileDecision.DROP_DUPLICATE]
     * otherwise.
     */
    fun accept(streamKey: String, version: Long): ReconcileResult {
        // A key absent here (never seen, ended or evicted) takes any version, even one lower than
        // before, so a restarted stream starts fresh.
        val known = versions[streamKey]
        if (known != null) {
            if (version < known) return ReconcileResult(ReconcileDecision.DROP_STALE)
            if (version == known) return ReconcileResult(ReconcileDecision.DROP_DUPLICATE)
        }

        // Re-insert so a newly (re)started stream becomes the most recently active.
        versions.remove(streamKey)
        versions[streamKey] = version

        var evicted: String? = null
        // One key is added per call, so at most one is evicted: with maxActive 4, a fifth new
        // stream evicts the oldest. If maxActive is 0 or less, the key just added is itself
        // evicted.
        if (versions.size > maxActive) {
            val oldest = versions.keys.firstOrNull()
            if (oldest != null) {
                versions.remove(oldest)
                evicted = oldest
            }
        }
        return ReconcileResult(ReconcileDecision.APPLY, evicted)
    }

    /** Forgets a stream's version, removing it from the active set. */
    fun end(streamKey: String) {
        versions.remove(streamKey)
    }

    fun clear() {
        versions.clear()
    }

    companion object {
        const val DEFAULT_MAX_ACTIVE = 4
    }
}
