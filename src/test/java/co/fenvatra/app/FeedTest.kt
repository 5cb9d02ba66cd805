/*
 * Exercises Connect and Refresh end to end against a topic server started as a separate Java
 * process on a free port. publish posts messages over HTTP. await idles the main looper between
 * polls, so work posted with runOnUiThread by the feed worker or the refresh thread gets to run.
 * The service is driven by hand with Robolectric's service controller, using the intent
 * MainActivity asked to start.
 */
package co.fenvatra.app

import android.app.NotificationManager
import android.widget.EditText
import android.widget.TextView
import co.fenvatra.render.PulseActivityCenter
import co.fenvatra.render.PulseMetricStore
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The XHP pulse feed against the topic server stand-in in stubs/, started on a free port. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {

    private val app = RuntimeEnvironment.getApplication()
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun text(id: Int) = main.findViewById<TextView>(id)!!.text.toString()

    /**
     * Makes up to 400 tries 50 ms apart, about 20 seconds, before failing.
     */
    private fun await(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(main.mainLooper).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun tap(id: Int, topic: String) {
        main.findViewById<EditText>(R.id.pulse_topic)!!.setText(topic)
        main.findViewById<TextView>(id)!!.performClick()
    }

    /**
     * The text of FeedService's own status notification, or null before that notification is
     * posted.
     */
    private fun feedText() = notifications.getNotification(FeedService.NOTIFICATION_ID)
        ?.extras?.getCharSequence("android.text")?.toString()

    @Test
    fun connectPostsEachPulseAndSwitchesTopics() {
        tap(R.id.connect, "$base/live")
        val intent = shadowOf(app).nextStartedService
        // Robolectric records started services but does not run them, so the recorded intent is
        // used here to build and start one.
        val service = Robolectric.buildService(FeedService::class.java, intent).create().startCommand(0, 1)
        await { feedText() == app.getString(R.string.feed_connected, "$base/live") }
        publish("live", """{"v":1,"as_of":"2026-12-17T09:30:00Z","metrics":[{"key":"parking_profit_today","value":1234.5}]}""")
        val center = PulseActivityCenter.get(app)
        await { center.active.any { it.streamKey == XhpPulse.STREAM_KEY } }
        val pulse = notifications.getNotification(center.active.single().notificationId)
        // The value 1234.5 reaches the pulse notification's text as "$1,234.50".
        assertEquals("Parking profit \$1,234.50", pulse.extras.getCharSequence("android.text").toString())

        // Sends a second start command to the same service with another topic; the old worker is
        // retired and the notification moves to the new topic's connected text.
        service.withIntent(intent.putExtra(FeedService.EXTRA_TOPIC, "$base/other")).startCommand(0, 2)
        await { feedText() == app.getString(R.string.feed_connected, "$base/other") }
        publish("other", """{"v":1,"as_of":"2026-12-17T10:00:00Z","metrics":[{"key":"parking_sales_today","value":42}]}""")
        // single() also checks that there is still exactly one stream after the switch.
        await { center.active.single().plan.body == "Parking sales 42" }
        service.destroy()
    }

    @Test
    fun refreshStoresTheLatestPayload() {
        // Three messages go to one topic. The assertions expect the second one's values to be
        // stored, so the last message, with v 2 and no as_of, is not taken as the latest.
        publish("sync", """{"v":1,"as_of":"2026-12-17T09:00:00Z","metrics":[{"key":"parking_profit_today","value":10}]}""")
        publish("sync", """{"v":1,"as_of":"2026-12-17T09:30:00Z","metrics":[{"key":"parking_profit_today","value":1234.5},{"key":"parking_sales_today","value":42}]}""")
        publish("sync", """{"v":2,"metrics":[{"key":"parking_profit_today","value":1}]}""")
        // Nothing has synced yet in this fresh app, so the status starts at the never-synced text.
        assertEquals(app.getString(R.string.sync_never), text(R.id.sync_status))
        tap(R.id.refresh, "$base/sync")
        await { text(R.id.sync_status) != app.getString(R.string.sync_never) }
        assertTrue(text(R.id.sync_status).startsWith("Synced at "))
        assertEquals(1234.5, PulseMetricStore.get(app)[XhpMetrics.PARKING_PROFIT]!!.numberValue)
        assertTrue(text(R.id.metrics_status).contains("Parking sales: 42"))
    }

    @Test
    fun refreshReportsNoDataAndFailure() {
        publish("old", """{"v":2,"metrics":[{"key":"parking_profit_today","value":1}]}""")
        tap(R.id.refresh, "$base/old")
        await { text(R.id.sync_status) == app.getString(R.string.sync_no_data) }
        // The port comes from a ServerSocket that is closed again at once, so nothing listens
        // there and the poll fails.
        tap(R.id.refresh, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/gone")
        await { text(R.id.sync_status) == app.getString(R.string.sync_failed) }
        // A no-data result between the two failures changes the status text, so each await waits
        // for a new result instead of passing on the old one.
        tap(R.id.refresh, "$base/old")
        await { text(R.id.sync_status) == app.getString(R.string.sync_no_data) }
        // Port 80800 is above 65535; the test expects this to end as FAILED too.
        tap(R.id.refresh, "http://127.0.0.1:80800/xhp")
        await { text(R.id.sync_status) == app.getString(R.string.sync_failed) }
        // Neither the empty nor the failed refreshes wrote a value, so the profit entry still
        // holds raw value —.
        assertEquals("—", PulseMetricStore.get(app)[XhpMetrics.PARKING_PROFIT]!!.rawValue)
    }

    @Test
    fun aBlankTopicStartsNothing() {
        // A field of spaces is blank after trimming, just like an empty one.
        tap(R.id.connect, "  ")
        tap(R.id.refresh, "")
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(app.getString(R.string.connection_hint), main.findViewById<EditText>(R.id.pulse_topic)!!.error)
        // Idling lets any posted work run before checking that no refresh changed the status.
        shadowOf(main.mainLooper).idle()
        assertEquals(app.getString(R.string.sync_never), text(R.id.sync_status))
    }

    private fun publish(topic: String, payload: String) {
        val connection = URL("$base/$topic").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Title", "XHP pulse")
        connection.outputStream.use { it.write(payload.toByteArray()) }
        assertEquals(200, connection.responseCode)
        connection.disconnect()
    }

    companion object {
        private lateinit var server: Process
        private lateinit var base: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // A free port is taken from a ServerSocket that is closed again at once, then passed
            // to the server.
            val port = ServerSocket(0).use { it.localPort }
            val java = File(System.getProperty("java.home"), "bin/java").path
            server = ProcessBuilder(java, "stubs/TopicServer.java", port.toString()).redirectErrorStream(true).start()
            // Blocks until the server writes its first line of output, so no test starts before
            // the server does.
            server.inputStream.bufferedReader().readLine()
            base = "http://127.0.0.1:$port"
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.destroy()
        }
    }
}
