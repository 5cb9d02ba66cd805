/*
 * Drives MainActivity's demo buttons, permission card and status text under Robolectric and checks
 * what reaches the notification manager. Notifications are read through the shadow by the id that
 * PulseActivityCenter assigns to each active stream. The last two tests bypass the screen and
 * submit StreamUpdate maps built by wire straight to the center. They check how actions become
 * notification actions and how a bad stream key is refused.
 */
package co.fenvatra.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import co.fenvatra.model.StreamUpdate
import co.fenvatra.render.PulseActivityCenter
import co.fenvatra.render.PulseChannels
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Each test gets a new activity, set up through resume, from the property initializers.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val center = PulseActivityCenter.get(app)

    private fun click(id: Int) = activity.findViewById<View>(id)!!.performClick()

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun notificationOf(streamKey: String): Notification =
        shadowOf(manager).getNotification(center.active.single { it.streamKey == streamKey }.notificationId)

    @Test
    fun versionCaptionShowsTheManifestVersion() {
        // Formatted from version_caption with the manifest's version name.
        assertEquals("Version 1.0", text(R.id.version_caption))
    }

    @Test
    fun eachStartButtonStartsItsDemo() {
        mapOf(
            R.id.start_progress to "skybox-sync",
            R.id.start_segmented to "release-pipeline",
            R.id.start_metrics to "profit-pulse",
            R.id.start_stats to "fleet-health",
            R.id.start_timer to "next-sweep",
            R.id.start_alert to "circuit-breaker",
        ).forEach { (button, streamKey) ->
            click(button)
            // Each start appends its stream, so the last active entry is the one just started.
            assertEquals(streamKey, center.active.last().streamKey)
        }
    }

    @Test
    fun startProgressPostsTwelveOfAHundred() {
        click(R.id.start_progress)
        val n = notificationOf("skybox-sync")
        // A progress of 12 out of a maximum of 100.
        assertEquals(12, n.extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        assertEquals(PulseChannels.ACTIVITIES, n.channelId)
    }

    @Test
    fun segmentedAdvancesOneStepAndStatusFollows() {
        click(R.id.start_segmented)
        assertEquals(0, notificationOf("release-pipeline").extras.getInt(Notification.EXTRA_PROGRESS))
        // The status line is the title, two spaces, then the chip text.
        assertEquals("Release pipeline  0/5", text(R.id.status))
        click(R.id.advance)
        // Lets posted work run so the notification and status show the advanced step.
        shadowOf(activity.mainLooper).idle()
        val n = notificationOf("release-pipeline")
        assertEquals(1, n.extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals(5, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        assertEquals("Release pipeline  1/5", text(R.id.status))
    }

    @Test
    fun alertGoesToTheAlertsChannelWithATimeout() {
        click(R.id.start_alert)
        val n = notificationOf("circuit-breaker")
        assertEquals(PulseChannels.ALERTS, n.channelId)
        // Alerts time out after 120000 ms, which is two minutes.
        assertEquals(120_000L, n.timeoutAfter)
    }

    @Test
    fun endAllLeavesNoStream() {
        click(R.id.start_progress)
        click(R.id.start_timer)
        click(R.id.end_all)
        shadowOf(activity.mainLooper).idle()
        assertTrue(center.active.isEmpty())
        // Ending all also removes every notification on the activities channel, not just the
        // entries in the stream list.
        assertTrue(shadowOf(manager).allNotifications.none { it.channelId == PulseChannels.ACTIVITIES })
        assertEquals(app.getString(R.string.empty_streams), text(R.id.status))
    }

    @Test
    fun permissionCardAsksAndHidesOnceGranted() {
        val card = activity.findViewById<View>(R.id.permission_card)!!
        // Visible at start because the permission has not been granted.
        assertEquals(View.VISIBLE, card.visibility)
        click(R.id.permission_button)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The result callback is invoked by hand after granting, which runs renderPermission and
        // hides the card.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(View.GONE, card.visibility)
    }

    @Test
    fun wireUpdateActionsBecomeNotificationActions() {
        val outcome = center.submit(StreamUpdate.fromMap(wire("deploy-7")))
        assertTrue(outcome is PulseActivityCenter.Outcome.Posted)
        val actions = notificationOf("deploy-7").actions
        assertEquals(listOf("Open run", "Retry"), actions.map { it.title.toString() })
        val open = shadowOf(actions[0].actionIntent)
        // The first action opens its url with ACTION_VIEW in an activity.
        assertTrue(open.isActivityIntent)
        assertEquals(Intent.ACTION_VIEW, open.savedIntent.action)
        assertEquals("https://ci.example/runs/7", open.savedIntent.dataString)
        val webhook = shadowOf(actions[1].actionIntent)
        assertTrue(webhook.isBroadcast)
        assertEquals(app.packageName, webhook.savedIntent.`package`)
        // The second action is a broadcast to this package carrying the action's index, 1 for the
        // secondary action.
        assertEquals(1, webhook.savedIntent.getIntExtra("co.fenvatra.render.extra.ACTION_INDEX", -1))
    }

    @Test
    fun wireUpdateWithAnInvalidStreamKeyIsRejected() {
        // The space and the exclamation mark fall outside the allowed characters.
        val outcome = center.submit(StreamUpdate.fromMap(wire("deploy 7!")))
        assertEquals(
            PulseActivityCenter.Outcome.Rejected(listOf("stream_key may only contain letters, numbers, underscores and hyphens")),
            outcome,
        )
        // A rejected update posts nothing.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    /**
     * Builds a version 3 wire map with a progress state at 40 percent, an open_url action and a
     * webhook secondary action.
     */
    private fun wire(streamKey: String) = mapOf(
        "stream_key" to streamKey,
        "version" to 3,
        "content_state" to mapOf("title" to "Deploy", "type" to "progress", "percentage" to 40),
        "action" to mapOf("title" to "Open run", "type" to "open_url", "url" to "https://ci.example/runs/7"),
        "secondary_action" to mapOf("title" to "Retry", "type" to "webhook", "url" to "https://ci.example/hooks/retry"),
    )
}
