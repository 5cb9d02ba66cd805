package co.fenvatra.model

/**
 * A fixed palette with a wire string for each colour. fromWire matches case-sensitively and
 * returns null for unknown or null input.
 */
enum class PulseColor(val wire: String) {
    LIME("lime"),
    GREEN("green"),
    CYAN("cyan"),
    BLUE("blue"),
    PURPLE("purple"),
    MAGENTA("magenta"),
    RED("red"),
    ORANGE("orange"),
    YELLOW("yellow"),
    GRAY("gray");

    companion object {
        fun fromWire(value: String?): PulseColor? = entries.firstOrNull { it.wire == value }
    }
}
