package co.fenvatra.app

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import co.fenvatra.render.PulseChannels
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)

    @Test
    fun startProgressPostsTwelvePercent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.start_progress)!!.performClick()
        val n = shadowOf(manager).allNotifications.single()
        assertEquals(12, n.extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals(PulseChannels.ACTIVITIES, n.channelId)
    }
}
