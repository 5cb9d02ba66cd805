/*
 * Turns a RenderPlan into one Android Notification. build sets the shared header fields, then
 * applyContent picks one body layout (progress bar, chronometer timer, or plain or expanded text),
 * and applyActions adds one button per action that yields an intent. Progress takes priority over
 * a timer when a plan carries both.
 */
package co.fenvatra.render

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat

import co.fenvatra.model.ActivityType
import co.fenvatra.model.ProgressSegment
import co.fenvatra.model.RenderPlan
import co.fenvatra.model.TimerPlan

/**
 * Builds styled notifications from a [RenderPlan]:
 * - `PROGRESS` / `SEGMENTED_PROGRESS` → native `ProgressStyle` segments;
 * - `TIMER` → self-updating `Chronometer` (counting down when the plan
 *   carries a fixed end instant);
 * - `STATS` / `METRICS` / `ALERT` → plain text;
 * - `shortCriticalText` chip text via `setShortCriticalText`;
 * - `setRequestPromotedOngoing` from `plan.promoted`.
 */
internal object PulseNotifications {

    /**
     * Bodies longer than this get a BigTextStyle so they can expand: a 41-character body does, and
     * a 40-character body stays inline.
     */
    private const val INLINE_BODY_CHARS = 40
    /**
     * Chip text is cut to this many characters, but a paused timer's frozenText is set later
     * without this cap.
     */
    private const val MAX_CHIP_CHARS = 12

    fun build(
        context: Context,
        plan: RenderPlan,
        contentIntent: PendingIntent? = null,
    ): Notification {
        // The title falls back to streamKey when it is blank. Non-alerting plans are both silent
        // and only-alert-once, so repeated updates stay quiet, and ongoing plans are not
        // auto-cancelled on tap.
        val builder = NotificationCompat.Builder(
            context,
            PulseChannels.forPlan(plan.alerting),
        )
            .setSmallIcon(PulseIcons.resolve(plan.icon, plan.type))
            .setColor(PulseColors.argb(plan.accent))
            .setColorized(true)
            .setContentTitle(plan.title.takeIf { it.isNotBlank() } ?: plan.streamKey)
            .setOngoing(plan.ongoing)
            .setAutoCancel(!plan.ongoing)
            .setOnlyAlertOnce(!plan.alerting)
            .setSilent(!plan.alerting)
            .setRequestPromotedOngoing(plan.promoted)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(contentIntent)

        // A paused timer can overwrite this chip, because applyTimer runs after this line.
        plan.chipText?.let { builder.setShortCriticalText(it.take(MAX_CHIP_CHARS)) }
        // Seconds become milliseconds, so 30 gives a 30000 ms timeout.
        plan.autoDismissSeconds?.let { builder.setTimeoutAfter(it * 1000L) }

        applyContent(builder, plan)
        applyActions(context, builder, plan)
        return builder.build()
    }

    private fun applyContent(builder: NotificationCompat.Builder, plan: RenderPlan) {
        val progress = plan.progress
        val timer = plan.timer
        when {
            progress != null -> {
                builder.setContentText(plan.subtitle ?: plan.body)
                val style = NotificationCompat.ProgressStyle()
                    .setProgress(progress.progress)
                    .setProgressIndeterminate(progress.indeterminate)
                // Without explicit segments, the bar becomes one segment of length max, floored at
                // 1. For example, max 0 yields length 1, since each segment length is also
                // clamped.
                val segments = progress.segments.ifEmpty {
                    listOf(ProgressSegment(progress.max.coerceAtLeast(1), plan.accent))
                }
                segments.forEach { seg ->
                    style.addProgressSegment(
                        NotificationCompat.ProgressStyle.Segment(seg.length.coerceAtLeast(1))
                            .setColor(PulseColors.argb(seg.color)),
                    )
                }
                // Styling by progress is enabled only when there is one segment, including the
                // default segment built above.
                style.setStyledByProgress(segments.size <= 1)
                builder.setStyle(style)
            }
            timer != null -> applyTimer(builder, plan, timer)
            else -> {
                val body = plan.body ?: plan.subtitle
                builder.setContentText(body)
                // When both exist, the subtitle becomes the subText line.
                if (plan.body != null && plan.subtitle != null) {
                    builder.setSubText(plan.subtitle)
                }
                // This test uses whichever string became the main line, so a long subtitle with no
                // body also expands.
                if (body != null && body.isNotBlank() && body.length > INLINE_BODY_CHARS) {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
                }
            }
        }
        if (plan.type == ActivityType.ALERT) {
            builder.setCategory(NotificationCompat.CATEGORY_ALARM)
        }
    }

    private fun applyTimer(
        builder: NotificationCompat.Builder,
        plan: RenderPlan,
        timer: TimerPlan,
    ) {
        builder.setContentText(plan.subtitle ?: plan.body)
        // Returning here skips setWhen, so a paused timer shows no timestamp at all.
        if (!timer.running) {
            // A paused timer: a frozen clock face with no chronometer ticking.
            builder.setUsesChronometer(false).setShowWhen(false)
            timer.frozenText?.let { builder.setShortCriticalText(it) }
            return
        }
        // Count-down timers anchor to the end instant when one is known.
        val base = if (timer.countsDown) (timer.endEpochMillis ?: timer.baseEpochMillis)
        else timer.baseEpochMillis
        // Count-down mode is on only when an end instant exists. A countsDown timer without one
        // anchors at baseEpochMillis and counts up.
        builder.setWhen(base)
            .setShowWhen(true)
            .setUsesChronometer(true)
            .setChronometerCountDown(timer.countsDown && timer.endEpochMillis != null)
    }

    private fun applyActions(
        context: Context,
        builder: NotificationCompat.Builder,
        plan: RenderPlan,
    ) {
        plan.actions.forEachIndexed { index, action ->
            val intent = ActionIntents.forAction(context, plan.streamKey, index, action)
                ?: return@forEachIndexed // no intent for this action: skip it
            // Icon id 0 gives the button no drawable, and a blank title becomes "Open". Skipped
            // actions keep their index, so indices match positions in plan.actions, not button
            // positions.
            builder.addAction(
                NotificationCompat.Action.Builder(
                    0,
                    action.title.ifBlank { "Open" },
                    intent,
                ).build(),
            )
        }
    }
}
