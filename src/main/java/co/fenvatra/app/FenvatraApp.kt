package co.fenvatra.app

import android.app.Application
import co.fenvatra.render.PulseMetricStore

/**
 * Runs at every start of the app's process: re-renders the metric widgets and the lock-screen
 * card whenever the metric store changes, and seeds the XHP metric definitions.
 */
open class FenvatraApp : Application() {

    /** The open main screen's listener for metric changes, if any. */
    @Volatile
    var onMetricsChanged: (() -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        PulseMetricStore.get(this).onChange = {
            PulseMetricWidget.updateAll(this)
            LockScreenCard.refresh(this)
            onMetricsChanged?.invoke()
        }
        XhpMetrics.ensureDefinitions(this)
    }
}
