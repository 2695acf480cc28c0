package net.zalvemex.app.mycarinfo

import android.app.Presentation
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.car.app.model.Action
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.lifecycle.Lifecycle
import net.zalvemex.app.mycarinfo.stubs.CarHost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyCarInfoScreenTest {
    private val host = CarHost()
    /**
     * Started in the field initializer, so the session is already RESUMED before each test body
     * runs.
     */
    private val session = host.startSession(Lifecycle.State.RESUMED)

    @Test
    fun templateIsNavigationTemplateWithActionStrip() {
        val template = host.template() as NavigationTemplate

        assertEquals(listOf("Action"), template.actionStrip!!.actions.map { (it as Action).title.toString() })
    }

    @Test
    fun surfaceCreatesResizesAndDetachesOneVirtualDisplay() {
        val displayManager = host.carContext.getSystemService(DisplayManager::class.java)
        // single() fails unless exactly one presentation display exists, so each call also checks
        // that count.
        fun presentationDisplay() = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).single()

        host.surface(800, 480)
        val display = presentationDisplay()
        assertTrue((ShadowDialog.getLatestDialog() as Presentation).isShowing)

        // A second surface of another size must reuse the same display id and resize it to 1024
        // wide rather than add a display.
        val second = host.surface(1024, 600)
        assertEquals(display.displayId, presentationDisplay().displayId)
        assertEquals(1024, Point().also { presentationDisplay().getRealSize(it) }.x)

        // Destroying the surface only turns the display off; it stays listed, unlike after the
        // session ends below.
        host.appManager.surfaceCallback!!.onSurfaceDestroyed(second)
        assertEquals(Display.STATE_OFF, presentationDisplay().state)
    }

    @Test
    fun endedSessionReleasesDisplayPresentationAndSurfaceCallback() {
        host.surface(800, 480)
        val presentation = ShadowDialog.getLatestDialog() as Presentation

        // Ending the session must dismiss the presentation, remove the virtual display entirely
        // and clear the app manager's surface callback.
        session.moveToState(Lifecycle.State.DESTROYED)

        assertFalse(presentation.isShowing)
        assertTrue(host.carContext.getSystemService(DisplayManager::class.java)
            .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).isEmpty())
        assertNull(host.appManager.surfaceCallback)
    }
}
