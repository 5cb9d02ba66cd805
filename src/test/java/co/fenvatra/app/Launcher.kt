/*
 * Finds the activity class by resolving a MAIN/LAUNCHER intent limited to the app's package and
 * loads it by name, so the manifest decides which screen is drawn. NATIVE graphics mode lets the
 * decor view draw real pixels into the bitmap. The qualifiers give a 411 by 1250 dp screen, which
 * at xhdpi's factor of 2 is about 822 by 2500 pixels.
 */
package co.fenvatra.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a launcher does (its MAIN/LAUNCHER activity), draws the window to
 * target/main-screen.png and prints the texts on screen. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1250dp-xhdpi")
class Launcher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val component = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        val activityClass = Class.forName(component.name).asSubclass(android.app.Activity::class.java)
        // setup() takes the activity through create, start and resume, so the renders in onStart
        // have run before drawing.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

        val window = activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val png = File("target/main-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Screenshot: $png")
        texts(window).forEach { println("  $it") }
    }

    /**
     * Walks the tree depth-first in child order. A view that is not visible hides its whole
     * subtree, and an empty TextView falls back to its hint.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
