/*
 * Wires the main screen's buttons to the demo driver, widget pinning, the lock-screen card and the
 * pulse feed, and renders three status texts. Between onStart and onStop it fills the single
 * change-listener slots of PulseActivityCenter and FenvatraApp. Because those listeners can fire
 * from other threads, it re-renders through runOnUiThread. The topic field feeds both Connect,
 * which starts FeedService, and Refresh, which runs one FeedSync poll on a background thread and
 * keeps its result for the sync status line.
 */
package co.fenvatra.app

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import co.fenvatra.app.databinding.ActivityMainBinding
import co.fenvatra.model.WidgetPlanner
import co.fenvatra.render.PulseActivityCenter
import co.fenvatra.render.PulseMetricStore

/** The main screen: demo streams, the XHP pulse feed, widgets and the lock-screen card. */
class MainActivity : Activity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var center: PulseActivityCenter
    private lateinit var driver: DemoDriver
    /**
     * Null until a Refresh in this activity instance finishes. While it is null, statusText falls
     * back to the last good sync time or to the never-synced text.
     */
    private var syncResult: FeedSync.Result? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        center = PulseActivityCenter.get(this)
        driver = DemoDriver(center)

        // The manifest's version name, shown through the version_caption format string.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        binding.versionCaption.text = getString(R.string.version_caption, versionName)
        binding.permissionButton.setOnClickListener {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATIONS)
        }

        // Each demo button starts its own demo. Advance and End all act on the driver's streams.
        mapOf(
            binding.startProgress to DemoDriver.Demo.PROGRESS,
            binding.startSegmented to DemoDriver.Demo.SEGMENTED,
            binding.startMetrics to DemoDriver.Demo.METRICS,
            binding.startStats to DemoDriver.Demo.STATS,
            binding.startTimer to DemoDriver.Demo.TIMER,
            binding.startAlert to DemoDriver.Demo.ALERT,
        ).forEach { (button, demo) -> button.setOnClickListener { driver.start(demo) } }
        binding.advance.setOnClickListener { driver.advance() }
        binding.endAll.setOnClickListener { driver.endAll() }

        val widgets = AppWidgetManager.getInstance(this)
        // Launchers that cannot pin widgets get a disabled button and the alternative hint.
        val canPin = widgets.isRequestPinAppWidgetSupported
        binding.pinWidget.isEnabled = canPin
        binding.widgetHint.setText(if (canPin) R.string.widget_hint else R.string.widget_hint_unsupported)
        binding.pinWidget.setOnClickListener {
            widgets.requestPinAppWidget(ComponentName(this, PulseMetricWidget::class.java), null, null)
        }
        binding.clearMetrics.setOnClickListener { PulseMetricStore.get(this).clear() }
        binding.lockScreen.setOnClickListener {
            // Flips the setting, then relabels the button, whose text names the action the next
            // tap will take.
            LockScreenCard.setEnabled(this, !LockScreenCard.isEnabled(this))
            renderLockScreen()
        }

        binding.pulseTopic.setText(FeedSync.topic(this))
        // Both actions read the field through topic(), so a blank field starts nothing and a valid
        // topic is saved as the setting first.
        binding.connect.setOnClickListener { topic()?.let { FeedService.start(this, it) } }
        binding.refresh.setOnClickListener { topic()?.let(::refresh) }
    }

    override fun onStart() {
        super.onStart()
        // Listeners can fire from the feed worker or other threads, so renders are posted to the
        // UI thread.
        center.onChange = { runOnUiThread(::renderStreams) }
        (application as FenvatraApp).onMetricsChanged = { runOnUiThread(::renderMetrics) }
        renderStreams()
        renderMetrics()
        renderLockScreen()
        // Shows the result of a Refresh finished earlier in this instance, if any.
        binding.syncStatus.text = FeedSync.statusText(this, syncResult)
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on each resume because the permission can change in system settings while the
        // screen is away.
        renderPermission()
    }

    override fun onStop() {
        // Empties both slots so a stopped screen is not re-rendered; the next onStart fills them
        // again.
        center.onChange = null
        (application as FenvatraApp).onMetricsChanged = null
        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        renderPermission()
    }

    /** The topic typed in, kept as the setting; a blank one gets an error on the field and null. */
    private fun topic(): String? {
        // Surrounding spaces are dropped, so a field of only spaces counts as blank.
        val topic = binding.pulseTopic.text.toString().trim()
        if (topic.isEmpty()) {
            binding.pulseTopic.error = getString(R.string.connection_hint)
            return null
        }
        // Saved before returning, so FeedService's fallback and the field on the next launch both
        // use this topic.
        FeedSync.setTopic(this, topic)
        return topic
    }

    private fun refresh(topic: String) {
        // FeedSync.refresh blocks on the network, so it runs on its own thread and only the result
        // is handed back to the UI thread.
        Thread {
            val result = FeedSync.refresh(applicationContext, topic)
            runOnUiThread {
                syncResult = result
                binding.syncStatus.text = FeedSync.statusText(this, result)
            }
        }.start()
    }

    private fun renderPermission() {
        // Only API 33 and later have the runtime notification permission, so older versions never
        // show the card.
        val missing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        binding.permissionCard.visibility = if (missing) View.VISIBLE else View.GONE
    }

    private fun renderStreams() {
        val streams = center.active
        binding.status.text = if (streams.isEmpty()) {
            getString(R.string.empty_streams)
        } else {
            // Each line is the title (or the stream key when the title is blank), two spaces, then
            // the chip text; trim drops the gap when there is no chip. For example, title Release
            // pipeline and chip 0/5 give "Release pipeline  0/5".
            streams.joinToString("\n") { "${it.plan.title.ifBlank { it.streamKey }}  ${it.plan.chipText.orEmpty()}".trim() }
        }
    }

    private fun renderMetrics() {
        val metrics = PulseMetricStore.get(this).getAll()
        binding.metricsStatus.text = if (metrics.isEmpty()) {
            getString(R.string.empty_metrics)
        } else {
            // The name, or the key when the name is null, then the planner's value text, for
            // example "Parking sales: 42".
            metrics.joinToString("\n") { "${it.name ?: it.metricKey}: ${WidgetPlanner.valueText(it)}" }
        }
    }

    private fun renderLockScreen() {
        binding.lockScreen.setText(
            if (LockScreenCard.isEnabled(this)) R.string.action_lock_screen_off else R.string.action_lock_screen_on,
        )
    }

    private companion object {
        const val REQUEST_NOTIFICATIONS = 1
    }
}
