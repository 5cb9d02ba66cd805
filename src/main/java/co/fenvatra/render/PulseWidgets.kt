/*
 * Builds the RemoteViews for a single-metric widget from an optional WidgetPlan, filling one fixed
 * layout with either the plan's fields or the empty-state strings.
 */
package co.fenvatra.render

import android.app.PendingIntent
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import co.fenvatra.model.WidgetPlan

object PulseWidgets {

    /**
     * A null plan yields the empty-state texts. The click handler is attached only when
     * contentIntent is given, so omitting it leaves the root without a click action.
     */
    fun build(context: Context, plan: WidgetPlan?, contentIntent: PendingIntent? = null): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.pulse_widget_metric)
        if (plan == null) {
            views.setTextViewText(R.id.pulse_widget_name, context.getString(R.string.pulse_widget_empty_title))
            views.setTextViewText(R.id.pulse_widget_value, EMPTY_VALUE)
            views.setTextViewText(R.id.pulse_widget_caption, context.getString(R.string.pulse_widget_empty_caption))
        } else {
            views.setTextViewText(R.id.pulse_widget_name, plan.title)
            // A blank valueText such as "  " shows the dash placeholder instead.
            views.setTextViewText(R.id.pulse_widget_value, plan.valueText.ifBlank { EMPTY_VALUE })
            views.setTextColor(R.id.pulse_widget_value, PulseColors.argb(plan.accent))
            views.setTextViewText(R.id.pulse_widget_caption, plan.caption ?: "")
            // A null caption hides the caption view, while an empty caption stays visible but
            // blank.
            views.setViewVisibility(R.id.pulse_widget_caption, if (plan.caption == null) View.GONE else View.VISIBLE)
        }
        if (contentIntent != null) views.setOnClickPendingIntent(R.id.pulse_widget_root, contentIntent)
        return views
    }

    // Placeholder shown when there is no value to display.
    private const val EMPTY_VALUE = "\u2014"
}
