package co.fenvatra.model

object PulseFeed {
    const val VERSION = 1

    /**
     * Only the last payload with this version and a metrics list counts; earlier ones are ignored.
     */
    fun latest(payloads: List<Map<String, Any?>>): Map<String, Any?>? =
        payloads.lastOrNull { it["v"].asInt() == VERSION && it["metrics"] is List<*> }

    fun snapshots(payload: Map<String, Any?>, receivedAtMillis: Long): List<MetricSnapshot> {
        val metrics = payload["metrics"] as? List<*> ?: return emptyList()
        // Entries that are not maps are skipped.
        return metrics.asSequence()
            .filterIsInstance<Map<*, *>>()
            .mapNotNull { entry ->
                val key = entry["key"].asString()
                // Entries without a non-blank key are dropped rather than stored under an empty
                // key.
                if (key.isNullOrBlank()) return@mapNotNull null
                val value = entry["value"]
                // Only value and time come from the feed; the display fields stay null.
                MetricSnapshot(
                    metricKey = key,
                    numberValue = value.asDouble(),
                    rawValue = value.asString(),
                    updatedAtMillis = receivedAtMillis,
                )
            }
            .toList()
    }

    /** The HH:mm part of the payload's as_of timestamp, or null when it is absent or has no such part. */
    fun asOfText(payload: Map<String, Any?>): String? {
        val asOf = payload["as_of"].asString()
        if (asOf.isNullOrBlank()) return null
        // For "xT09:30:15", time is "09:30:15" and the result is "09:30".
        val time = asOf.substringAfter('T', "")
        return if (time.length >= 5) time.take(5) else null
    }
}
