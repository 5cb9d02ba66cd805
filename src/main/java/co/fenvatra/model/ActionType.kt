package co.fenvatra.model

/** Tipo de acción, identificado por su token de transmisión. */
enum class ActionType(val wire: String) {
    OPEN_URL("open_url"),
    WEBHOOK("webhook");

    companion object {
        /**
         * A null or unknown token returns null. Matching is exact and case-sensitive.
         */
        fun fromWire(value: String?): ActionType? =
            values().firstOrNull { it.wire == value }
    }
}
