/*
 * Lists the stored metrics for a widget being placed and records the tapped one as that widget's
 * pick through PulseMetricWidget.select. The result is set to canceled first and becomes OK, with
 * the same widget id, only after a pick.
 */
package co.fenvatra.app

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import co.fenvatra.app.databinding.ActivityWidgetConfigBinding

/** Picks the metric that a newly placed [PulseMetricWidget] shows. */
class WidgetConfigActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWidgetConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.widget_config_title)

        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        // Set before anything else, so backing out or finding an empty list reports cancellation
        // to the host.
        setResult(RESULT_CANCELED, result)

        val metrics = LockScreenCard.ordered(this)
        binding.emptyCard.visibility = if (metrics.isEmpty()) View.VISIBLE else View.GONE
        binding.metricList.visibility = if (metrics.isEmpty()) View.GONE else View.VISIBLE
        // Labels use the name, or the key when the name is null or blank. Positions match metrics,
        // which the click handler indexes.
        binding.metricList.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            metrics.map { it.name?.takeIf(String::isNotBlank) ?: it.metricKey },
        )
        binding.metricList.setOnItemClickListener { _, _, position, _ ->
            PulseMetricWidget.select(this, widgetId, metrics[position].metricKey)
            setResult(RESULT_OK, result)
            finish()
        }
    }
}
