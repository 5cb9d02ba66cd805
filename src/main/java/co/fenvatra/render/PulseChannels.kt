package co.fenvatra.render

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * The notification channels Pulse uses.
 *
 * - "Live activities" is `IMPORTANCE_DEFAULT`: visible, ongoing, but silent.
 * - "Alerts" is `IMPORTANCE_HIGH` for one-off messages that need attention.
 */
public object PulseChannels {

    public const val ACTIVITIES: String = "fenvatra.activities"
    public const val ALERTS: String = "fenvatra.alerts"

    /** Idempotent — safe to call on every publish. */
    public fun ensure(context: Context) {
        // Without a manager, nothing is created and the call returns quietly.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return

        // Once a channel exists, the system keeps its importance, sound and vibration; calling
        // this again only refreshes the name and description.
        manager.createNotificationChannel(
            NotificationChannel(
                ACTIVITIES,
                "Live activities",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Ongoing progress, metrics and timers."
                // Ongoing activity notifications add no launcher badge.
                setShowBadge(false)
                enableVibration(false)
                // A null sound makes the channel silent regardless of the system default.
                setSound(null, null)
            },
        )

        manager.createNotificationChannel(
            NotificationChannel(
                ALERTS,
                "Alerts",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "One-off messages that need attention."
                enableVibration(true)
            },
        )
    }

    /** The channel a plan should post to. */
    public fun forPlan(alerting: Boolean): String = if (alerting) ALERTS else ACTIVITIES
}
