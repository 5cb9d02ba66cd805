package co.fenvatra.model

/**
 * Result of reconciling an incoming update.
 * @property evicted the evicted entry, if any.
 */
data class ReconcileResult(
    val decision: ReconcileDecision,
    val evicted: String? = null,
)
