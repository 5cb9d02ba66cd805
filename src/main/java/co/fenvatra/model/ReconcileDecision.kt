package co.fenvatra.model

/** Outcome of reconciling an incoming update. */
enum class ReconcileDecision { APPLY, DROP_STALE, DROP_DUPLICATE }
