/*
 * Maps each PulseColor to one fixed packed ARGB Int, which the notification builder uses for
 * accent and segment colors.
 */
package co.fenvatra.render

import co.fenvatra.model.PulseColor

/** Maps the library's small, stable color set onto concrete ARGB values. */
internal object PulseColors {

    fun argb(color: PulseColor): Int = when (color) {
        // These literals exceed Int.MAX_VALUE, so Kotlin types them as Long; toInt() keeps the 32
        // color bits.
        PulseColor.RED -> 0xFFEF4444.toInt()
        PulseColor.ORANGE -> 0xFFF97316.toInt()
        PulseColor.YELLOW -> 0xFFEAB308.toInt()
        PulseColor.GREEN -> 0xFF22C55E.toInt()
        PulseColor.CYAN -> 0xFF06B6D4.toInt()
        PulseColor.BLUE -> 0xFF3B82F6.toInt()
        PulseColor.PURPLE -> 0xFF8B5CF6.toInt()
        PulseColor.MAGENTA -> 0xFFD946EF.toInt()
        PulseColor.LIME -> 0xFF84CC16.toInt()
        PulseColor.GRAY -> 0xFF6B7280.toInt()
    }
}
