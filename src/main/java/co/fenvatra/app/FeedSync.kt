package co.fenvatra.app

import android.content.Context
import android.content.SharedPreferences
import co.fenvatra.model.PulseFeed
import java.io.IOException
import java.text.DateFormat
import java.util.Date

/** The feed's topic setting, and Refresh: one poll of the topic into the metric store. */
internal object FeedSync {

    enum class Result { OK, NO_DATA, FAILED }

    private const val PREFS_NAME = "fenvatra.feed"
    private const val KEY_TOPIC = "topic"
    private const val KEY_LAST_SYNC = "last_sync"

    fun topic(context: Context): String = prefs(context).getString(KEY_TOPIC, "").orEmpty()

    fun setTopic(context: Context, topic: String) {
        prefs(context).edit().putString(KEY_TOPIC, topic).apply()
    }

    /** Polls [topic] and stores the metrics of its latest qualifying payload. Blocks: run it off the UI thread. */
    fun refresh(context: Context, topic: String, nowMillis: Long = System.currentTimeMillis()): Result {
        val payloads = try {
            PulseTopic.poll(topic).map { it.payload }
        } catch (e: IOException) {
            return Result.FAILED
        }
        val payload = PulseFeed.latest(payloads) ?: return Result.NO_DATA
        PulseFeed.snapshots(payload, nowMillis).forEach { PulseMetricWidget.submit(context, it) }
        LockScreenCard.setSubtitle(context, PulseFeed.asOfText(payload))
        prefs(context).edit().putLong(KEY_LAST_SYNC, nowMillis).apply()
        return Result.OK
    }

    /** The status line for [result], or for the last good sync when there is no result yet. */
    fun statusText(context: Context, result: Result?): String {
        val last = prefs(context).getLong(KEY_LAST_SYNC, 0L)
        return when {
            result == Result.NO_DATA -> context.getString(R.string.sync_no_data)
            result == Result.FAILED -> context.getString(R.string.sync_failed)
            last == 0L -> context.getString(R.string.sync_never)
            else -> context.getString(R.string.sync_ok, DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(last)))
        }
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
