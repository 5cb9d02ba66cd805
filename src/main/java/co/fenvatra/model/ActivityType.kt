/*
 * Maps activity wire tokens to enum constants; fromWire scans all six and returns null for a null
 * or unmatched token.
 */
package co.fenvatra.model

/** Discriminator for the activity types. */
enum class ActivityType(val wire: String) {
    SEGMENTED_PROGRESS("segmented_progress"),
    PROGRESS("progress"),
    METRICS("metrics"),
    STATS("stats"),
    ALERT("alert"),
    TIMER("timer");

    companion object {
        fun fromWire(value: String?): ActivityType? =
            values().firstOrNull { it.wire == value }
    }
}
