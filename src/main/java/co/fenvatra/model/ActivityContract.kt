package co.fenvatra.model

import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/**
 * Optional primitive fields tolerate mixed input types (String / Number / Bool).
 */

/** Coerce loose JSON-ish input to typed values. */
internal fun Any?.asString(): String? = when (this) {
    null -> null
    is String -> this
    is Number -> formatNumber(this)
    is Boolean -> this.toString()
    else -> null
}

internal fun Any?.asDouble(): Double? = when (this) {
    is Number -> this.toDouble()
    is String -> this.toDoubleOrNull()
    else -> null
}

/**
 * NaN and infinity give null. Fractions truncate toward zero (2.9 gives 2), and out-of-range
 * values clamp to the Int bounds.
 */
internal fun Any?.asInt(): Int? = asDouble()?.takeIf { !it.isNaN() && !it.isInfinite() }?.toInt()

internal fun Any?.asLong(): Long? = asDouble()?.takeIf { !it.isNaN() && !it.isInfinite() }?.toLong()

/**
 * Any nonzero number is true. The string "1" gives null.
 */
internal fun Any?.asBoolean(): Boolean? = when (this) {
    is Boolean -> this
    is String -> when (this.lowercase(Locale.ROOT)) {
        "true" -> true
        "false" -> false
        else -> null
    }
    is Number -> this.toDouble() != 0.0
    else -> null
}

/** Render a number without a trailing .0 when it is integral. */
internal fun formatNumber(n: Number): String {
    val d = n.toDouble()
    // The 1e15 bound keeps the Long conversion exact. For example, 3.0 gives "3", while 2.5 gives
    // "2.5".
    return if (!d.isNaN() && !d.isInfinite() && d == floor(d) && abs(d) < 1e15) {
        d.toLong().toString()
    } else {
        d.toString()
    }
}
