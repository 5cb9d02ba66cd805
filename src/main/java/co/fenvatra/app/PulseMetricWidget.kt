/*
 * Renders each placed widget from a per-widget pick kept in the fenvatra.widgets preferences,
 * keyed by the widget id as text. update looks up the picked key in PulseMetricStore, plans it
 * with WidgetPlanner at the current time and passes the plan to PulseWidgets.build. A missing pick
 * or metric passes a null plan. select writes picks, onDeleted removes them, and updateAll redraws
 * every placed widget.
 */
package co.fenvatra.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import co.fenvatra.model.MetricSnapshot
import co.fenvatra.model.WidgetPlanner
import co.fenvatra.render.PulseMetricStore
import co.fenvatra.render.PulseWidgets

/** A home-screen widget showing the one stored metric picked for it. */
class PulseMetricWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { update(context, manager, it) }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Removes the picks of deleted widgets so their ids leave no entries behind.
        prefs(context).edit().apply { appWidgetIds.forEach { remove(it.toString()) } }.apply()
    }

    companion object {
        private const val PREFS_NAME = "fenvatra.widgets"

        fun submit(context: Context, snapshot: MetricSnapshot): PulseMetricStore.Outcome =
            PulseMetricStore.get(context).submit(snapshot)

        /** Keeps [metricKey] as the pick of widget [appWidgetId] and shows it. */
        fun select(context: Context, appWidgetId: Int, metricKey: String) {
            prefs(context).edit().putString(appWidgetId.toString(), metricKey).apply()
            // Redrawn at once so the widget shows its metric without waiting for an update
            // broadcast.
            update(context, AppWidgetManager.getInstance(context), appWidgetId)
        }

        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            manager.getAppWidgetIds(ComponentName(context, PulseMetricWidget::class.java))
                .forEach { update(context, manager, it) }
        }

        /** No pick, or a picked metric that is gone, shows the empty form. */
        private fun update(context: Context, manager: AppWidgetManager, appWidgetId: Int) {
            val snapshot = prefs(context).getString(appWidgetId.toString(), null)
                ?.let { PulseMetricStore.get(context)[it] }
            val plan = snapshot?.let { WidgetPlanner.plan(it, System.currentTimeMillis()) }
            // The widget id serves as request code, giving one PendingIntent per widget, since the
            // intents are otherwise equal.
            val tap = PendingIntent.getActivity(
                context,
                appWidgetId,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            manager.updateAppWidget(appWidgetId, PulseWidgets.build(context, plan, tap))
        }

        private fun prefs(context: Context) =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
