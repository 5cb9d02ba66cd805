/*
 * Runs a foreground service that keeps one streaming subscription to a pulse topic on a worker
 * thread and passes each message's update to PulseActivityCenter. Each start command retires the
 * current worker and starts a new one. Every loop and stream line compares the volatile worker
 * field with its own thread to learn whether it is still current. One foreground notification is
 * reused for the connecting, connected and reconnecting texts.
 */
package co.fenvatra.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import co.fenvatra.render.PulseActivityCenter
import java.io.IOException

/**
 * Keeps the XHP pulse topic open in the foreground and posts each message's payload as the live
 * `xhp-pulse` stream. Starting it again with another topic switches to that topic.
 */
class FeedService : Service() {

    /**
     * Volatile so that the worker's identity checks see a replacement, or the null written on the
     * main thread by onStartCommand or onDestroy.
     */
    @Volatile
    private var worker: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no topic extra, the stored topic setting is used.
        val topic = intent?.getStringExtra(EXTRA_TOPIC) ?: FeedSync.topic(this)
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.feed_channel_name), NotificationManager.IMPORTANCE_LOW),
        )
        // Called on every start, before any work, because the service is started with
        // startForegroundService and must enter the foreground promptly.
        startForeground(NOTIFICATION_ID, notification(getString(R.string.feed_connecting, topic)))
        // Retires any running worker first, so a second start with another topic leaves only the
        // new topic's subscription.
        stopListening()
        val thread = Thread { listen(topic) }
        worker = thread
        thread.start()
        // If the process is killed, the last intent is delivered again, so the same topic resumes.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        stopListening()
        super.onDestroy()
    }

    private fun listen(topic: String) {
        val self = Thread.currentThread()
        // Loops only while this thread is the current worker. A dropped or refused stream waits
        // RETRY_MILLIS (5 s) and then subscribes again.
        while (worker === self) {
            try {
                PulseTopic.subscribe(
                    topic,
                    onOpen = { show(getString(R.string.feed_connected, topic)) },
                    keepGoing = { worker === self },
                ) { message ->
                    XhpPulse.update(message.payload, message.title, message.time)
                        ?.let { PulseActivityCenter.get(this).submit(it) }
                }
            } catch (e: IOException) {
                // The stream dropped or could not open: retried below.
            }
            // A worker replaced during subscribe returns without touching the notification, which
            // now belongs to its successor.
            if (worker !== self) return
            show(getString(R.string.feed_reconnecting, topic))
            try {
                Thread.sleep(RETRY_MILLIS)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    private fun stopListening() {
        // A worker blocked on the stream ends at its next line; one waiting to retry ends now.
        worker?.interrupt()
        // Nulling the field makes the worker's identity checks fail, so it stops even if its read
        // ignores the interrupt.
        worker = null
    }

    private fun show(text: String) {
        // This uses the same id as the foreground notification, so each status replaces its text
        // instead of adding a notification.
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification(text))
    }

    private fun notification(text: String) = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(co.fenvatra.render.R.drawable.ic_pulse_metrics)
        .setContentTitle(getString(R.string.feed_channel_name))
        .setContentText(text)
        .setOngoing(true)
        .build()

    companion object {
        const val EXTRA_TOPIC = "co.fenvatra.app.extra.TOPIC"
        const val NOTIFICATION_ID = 8000
        private const val CHANNEL_ID = "fenvatra.feed"
        private const val RETRY_MILLIS = 5_000L

        // A repeat call while the service is running switches it to the new topic.
        fun start(context: Context, topic: String) {
            context.startForegroundService(Intent(context, FeedService::class.java).putExtra(EXTRA_TOPIC, topic))
        }
    }
}
