package co.fenvatra.model

/**
 * A single push to a named live stream, with an optional primary [action] and an optional
 * [secondaryAction].
 */
data class StreamUpdate(
    val streamKey: String,
    /** Monotonic version for last-writer-wins ordering within a stream_key. */
    val version: Long,
    val state: ContentState,
    /** Primary action. */
    val action: PulseAction? = null,
    /** Secondary action. */
    val secondaryAction: PulseAction? = null,
    /** True when this update ends the stream. */
    val ended: Boolean = false
) {
    /** All non-null actions, primary first. */
    val actions: List<PulseAction> get() = listOfNotNull(action, secondaryAction)

    companion object {
        // The `as? Map<String, Any?>` casts only check that the value is a Map; key and value
        // types go unchecked.
        @Suppress("UNCHECKED_CAST")
        fun fromMap(map: Map<String, Any?>): StreamUpdate {
            // Missing or mistyped fields fall back to defaults instead of failing. A missing
            // stream_key yields an empty key, which validateStreamKey rejects, and a missing
            // version yields 0.
            return StreamUpdate(
                streamKey = map["stream_key"].asString() ?: "",
                version = map["version"].asLong() ?: 0L,
                state = (map["content_state"] as? Map<String, Any?>)
                    ?.let { ContentState.fromMap(it) } ?: ContentState(),
                action = (map["action"] as? Map<String, Any?>)?.let { PulseAction.fromMap(it) },
                secondaryAction = (map["secondary_action"] as? Map<String, Any?>)
                    ?.let { PulseAction.fromMap(it) },
                ended = map["ended"].asBoolean() ?: false
            )
        }
    }
}
