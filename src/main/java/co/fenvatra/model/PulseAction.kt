/*
 * Describes an action read from a wire map: a title, a type, a target url, and an optional method
 * and body.
 */
package co.fenvatra.model

data class PulseAction(
    val title: String,
    val type: ActionType,
    val url: String,
    val method: String? = null,
    val body: Map<String, Any?>? = null,
) {
    companion object {
        /**
         * Returns null unless both type and url resolve. title defaults to an empty string and
         * method is uppercased.
         */
        fun fromMap(map: Map<String, Any?>): PulseAction? {
            val type = ActionType.fromWire(map["type"].asString()) ?: return null
            val url = map["url"].asString() ?: return null
            return PulseAction(
                title = map["title"].asString().orEmpty(),
                type = type,
                url = url,
                method = map["method"].asString()?.uppercase(),
                body = map["body"] as? Map<String, Any?>,
            )
        }
    }
}
