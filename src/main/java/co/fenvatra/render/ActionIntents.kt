package co.fenvatra.render

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import co.fenvatra.model.ActionType
import co.fenvatra.model.PulseAction

/**
 * Builds the [PendingIntent]s that back each action button.
 *
 * Two kinds of action exist on the wire:
 *  - `openUrl` becomes a normal view intent so the system routes it to the right app.
 *  - everything else is delivered to this package as a private broadcast, which the
 *    embedding app can observe via [ACTION_INVOKE].
 *
 * We never fire arbitrary cross-package intents: the broadcast intent is scoped to
 * [Context.getPackageName], so a tapped `webhook` action reaches the app that rendered it
 * and nothing else.
 */
internal object ActionIntents {

    const val ACTION_INVOKE = "co.fenvatra.render.ACTION_INVOKE"
    const val EXTRA_STREAM_KEY = "co.fenvatra.render.extra.STREAM_KEY"
    const val EXTRA_ACTION_INDEX = "co.fenvatra.render.extra.ACTION_INDEX"

    private val HANDLED_SCHEMES = setOf("http", "https")

    /** Returns a pending intent for [action], or null when the action cannot be rendered. */
    fun forAction(context: Context, streamKey: String, index: Int, action: PulseAction): PendingIntent? =
        when (action.type) {
            ActionType.OPEN_URL -> openUrl(context, streamKey, index, action.url)
            ActionType.WEBHOOK -> invoke(context, streamKey, index)
        }

    private fun openUrl(context: Context, streamKey: String, index: Int, url: String?): PendingIntent? {
        // Any exception from parsing makes the action unrenderable, so no button is built.
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
        // The scheme is lowercased, so "HTTPS" matches; a URI without a scheme is rejected.
        if (uri.scheme?.lowercase() !in HANDLED_SCHEMES) return null
        // NEW_TASK is needed because the activity is started from a notification, outside any
        // activity task.
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PendingIntent.getActivity(context, requestCode(streamKey, index), intent, FLAGS)
    }

    private fun invoke(context: Context, streamKey: String, index: Int): PendingIntent {
        val intent = Intent(ACTION_INVOKE)
            .setPackage(context.packageName)
            .putExtra(EXTRA_STREAM_KEY, streamKey)
            .putExtra(EXTRA_ACTION_INDEX, index)
        return PendingIntent.getBroadcast(context, requestCode(streamKey, index), intent, FLAGS)
    }

    /**
     * The stream key hash and button index give each button of each stream its own slot, so
     * FLAG_UPDATE_CURRENT does not overwrite another button's extras. For example, a key hashing
     * to 10 with index 2 gives 10 * 31 + 2 = 312; overflow wraps silently.
     */
    private fun requestCode(streamKey: String, index: Int): Int = streamKey.hashCode() * 31 + index

    /**
     * IMMUTABLE stops the holder from filling in extras; UPDATE_CURRENT refreshes extras when the
     * same request code is reused.
     */
    private const val FLAGS = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
}
