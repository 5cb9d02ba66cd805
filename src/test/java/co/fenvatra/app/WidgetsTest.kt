package co.fenvatra.app

import android.app.Activity
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import co.fenvatra.model.MetricBoard
import co.fenvatra.model.MetricFormat
import co.fenvatra.model.MetricSnapshot
import co.fenvatra.model.PulseColor
import co.fenvatra.render.PulseActivityCenter
import co.fenvatra.render.PulseMetricStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import co.fenvatra.render.R as RenderR

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val store = PulseMetricStore.get(app)
    private val center = PulseActivityCenter.get(app)

    private fun configure(widgetId: Int) = Robolectric.buildActivity(
        WidgetConfigActivity::class.java,
        Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId),
    ).setup().get()

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun configuredWidgetShowsItsMetricAndFollowsSubmits() {
        val widgetId = widgets.createWidget(PulseMetricWidget::class.java, RenderR.layout.pulse_widget_metric)
        assertEquals(app.getString(RenderR.string.pulse_widget_empty_title), widgets.getViewFor(widgetId).text(RenderR.id.pulse_widget_name))

        val config = configure(widgetId)
        val list = config.findViewById<ListView>(R.id.metric_list)!!
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it) }
        assertEquals(listOf("Parking profit", "Parking sales", "Assignment profit", "Assignment sales"), names)
        list.performItemClick(null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(widgetId, shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        val view = widgets.getViewFor(widgetId)
        assertEquals("Parking profit", view.text(RenderR.id.pulse_widget_name))
        assertEquals("—", view.text(RenderR.id.pulse_widget_value))
        PulseMetricWidget.submit(app, MetricSnapshot(XhpMetrics.PARKING_PROFIT, numberValue = 1234.5, rawValue = "1234.5"))
        assertEquals("$1,234.5", widgets.getViewFor(widgetId).text(RenderR.id.pulse_widget_value))
        assertEquals("just now", widgets.getViewFor(widgetId).text(RenderR.id.pulse_widget_caption))
    }

    @Test
    fun configurationWithAnEmptyStoreShowsTheEmptyCard() {
        store.clear()
        val config = configure(7)
        assertEquals(View.VISIBLE, config.findViewById<View>(R.id.empty_card)!!.visibility)
        assertEquals(View.GONE, config.findViewById<View>(R.id.metric_list)!!.visibility)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).resultCode)
    }

    @Test
    fun pinWidgetAsksTheLauncherWhereSupported() {
        widgets.setRequestPinAppWidgetSupported(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.widget_hint), main.window.decorView.text(R.id.widget_hint))
        main.findViewById<View>(R.id.pin_widget)!!.performClick()
        val ids = AppWidgetManager.getInstance(app).getAppWidgetIds(ComponentName(app, PulseMetricWidget::class.java))
        assertEquals(1, ids.size)
    }

    @Test
    fun metricsStatusFollowsTheStoreAndClear() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = main.findViewById<TextView>(R.id.metrics_status)!!
        assertTrue(status.text.contains("Parking sales: —"))
        PulseMetricWidget.submit(app, MetricSnapshot(XhpMetrics.PARKING_SALES, numberValue = 42.0, rawValue = "42"))
        shadowOf(main.mainLooper).idle()
        assertTrue(status.text.contains("Parking sales: 42"))
        main.findViewById<View>(R.id.clear_metrics)!!.performClick()
        shadowOf(main.mainLooper).idle()
        assertEquals(app.getString(R.string.empty_metrics), status.text.toString())
    }

    @Test
    fun lockScreenCardTogglesTheMetricBoard() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val toggle = main.findViewById<TextView>(R.id.lock_screen)!!
        assertEquals(app.getString(R.string.action_lock_screen_on), toggle.text.toString())
        toggle.performClick()
        assertEquals(app.getString(R.string.action_lock_screen_off), toggle.text.toString())
        val board = center.active.single { it.streamKey == MetricBoard.STREAM_KEY }
        assertEquals(4, board.plan.metrics.size)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val tap = shadowOf(manager.getNotification(board.notificationId).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        toggle.performClick()
        assertTrue(center.active.none { it.streamKey == MetricBoard.STREAM_KEY })
        assertNull(manager.getNotification(board.notificationId))
    }

    @Test
    fun lockScreenCardOrderAndAsOf() {
        store.submit(MetricSnapshot("zz_other", name = "Other", numberValue = 1.0))
        store.submit(MetricSnapshot("aa_other", name = "First other", numberValue = 2.0))
        assertEquals(
            XhpMetrics.KEYS + listOf("aa_other", "zz_other"),
            LockScreenCard.ordered(app).map { it.metricKey },
        )
        LockScreenCard.setEnabled(app, true)
        LockScreenCard.setSubtitle(app, "09:30")
        assertEquals("As of 09:30", center.active.single().plan.subtitle)
        LockScreenCard.setSubtitle(app, " ")
        assertNull(center.active.single().plan.subtitle)
    }

    @Test
    fun storeMergesDeltasAndRemoves() {
        val clock = PulseMetricStore(app) { 5_000L }
        clock.submit(MetricSnapshot("rev", name = "Revenue", format = MetricFormat.CURRENCY, currency = "EUR", color = PulseColor.CYAN, numberValue = 1.0))
        val merged = clock.submit(MetricSnapshot("rev", numberValue = 2.5, rawValue = "2.5", updatedAtMillis = 9_000L))
        assertEquals(
            PulseMetricStore.Outcome.Updated(
                MetricSnapshot("rev", "Revenue", MetricFormat.CURRENCY, "EUR", null, 2.5, "2.5", PulseColor.CYAN, 9_000L),
            ),
            merged,
        )
        assertEquals(merged, PulseMetricStore.Outcome.Updated(clock["rev"]!!))
        assertEquals(PulseMetricStore.Outcome.Rejected(listOf("value is required")), clock.submit(MetricSnapshot("rev")))
        assertEquals(PulseMetricStore.Outcome.Removed("rev"), clock.submit(MetricSnapshot("rev", removed = true)))
        assertNull(clock["rev"])
        clock.submit(MetricSnapshot("build", format = MetricFormat.STRING, numberValue = 1.1, rawValue = "1.10"))
        assertEquals("1.10", clock["build"]!!.rawValue)
    }
}
