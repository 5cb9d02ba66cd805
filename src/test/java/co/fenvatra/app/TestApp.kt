package co.fenvatra.app

import co.fenvatra.render.PulseActivityCenter
import co.fenvatra.render.PulseMetricStore

/**
 * The app as each test starts it. The center and the store keep one instance per process while
 * Robolectric gives each test a new Application, so the old instances are dropped first.
 */
class TestApp : FenvatraApp() {
    override fun onCreate() {
        listOf(PulseActivityCenter::class.java, PulseMetricStore::class.java).forEach {
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        super.onCreate()
    }
}
