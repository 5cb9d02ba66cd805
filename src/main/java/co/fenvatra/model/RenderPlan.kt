package co.fenvatra.model

/**
 * Renderer output: everything a platform renderer needs to draw one stream.
 * Progress geometry is integer; timers are absolute epochs.
 */
data class RenderPlan(
    val streamKey: String,
    val type: ActivityType,
    val title: String,
    val subtitle: String? = null,
    val body: String? = null,
    /** Short collapsed string (e.g. "71%", "3/8"). */
    val chipText: String? = null,
    val accent: PulseColor = PulseColor.BLUE,
    val progress: ProgressPlan? = null,
    val timer: TimerPlan? = null,
    val metrics: List<ActivityMetric> = emptyList(),
    val actions: List<PulseAction> = emptyList(),
    val ongoing: Boolean = true,
    val promoted: Boolean = true,
    /** Whether the renderer may interrupt for this update; only set for [ActivityType.ALERT]. */
    val alerting: Boolean = false,
    val autoDismissSeconds: Int? = null,
    val icon: String? = null,
)
