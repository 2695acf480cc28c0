package net.zalvemex.app.mycarinfo

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.ScreenManager
import androidx.car.app.model.Template
import androidx.lifecycle.Lifecycle
import net.zalvemex.app.mycarinfo.stubs.CarHost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private const val FINE = Manifest.permission.ACCESS_FINE_LOCATION
private const val COARSE = Manifest.permission.ACCESS_COARSE_LOCATION
private const val FUEL = "com.google.android.gms.permission.CAR_FUEL"
private const val SPEED = "com.google.android.gms.permission.CAR_SPEED"

/** A screen in the registry that keeps what it is told. */
class RecordingScreen(carContext: CarContext) : Screen(carContext), MyInternalRelation.IMyInternalRelation {
    val messages = mutableListOf<String>()
    override fun isValid() = true
    override fun notify(message: String) { messages += message }
    /**
     * It is never pushed onto the screen manager, so no template is asked of it; it only records
     * notifications.
     */
    override fun onGetTemplate(): Template = throw UnsupportedOperationException()
}

@RunWith(RobolectricTestRunner::class)
class MyCarInfoSessionTest {
    private val messageBox = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<TextView>(R.id.MessageBox)
    private val host = CarHost()

    /**
     * Readings go through the listeners' executors, so idling the main looper first runs any
     * posted deliveries before the text is read.
     */
    private fun shown(): String {
        shadowOf(Looper.getMainLooper()).idle()
        return messageBox.text.toString()
    }

    @Test
    fun startReturnsCarScreenAndRequestsFivePermissions() {
        host.startSession(Lifecycle.State.CREATED)

        assertTrue(host.carContext.getCarService(ScreenManager::class.java).top is MyCarInfoScreen)
        // List equality is positional, so the order of the request is checked too: surface access,
        // then both location permissions, fuel and speed.
        assertEquals(listOf("androidx.car.app.ACCESS_SURFACE", FINE, COARSE, FUEL, SPEED),
            host.carContext.lastPermissionRequestInfo!!.permissionsRequested)
    }

    @Test
    fun allGrantedReadingsReachActivityInFullAndScreenAsBareValues() {
        host.startSession(Lifecycle.State.RESUMED)
        val screen = RecordingScreen(host.carContext).apply { addInstance() }
        host.answer(listOf(FINE, COARSE, FUEL, SPEED))

        // The box shows the full Speed object's text, while the screen gets only the display speed
        // value, 13.9.
        val speed = host.hardware.speed(13.9f)
        assertEquals(speed.toString(), shown())
        host.hardware.batteryPercent(64f)
        host.hardware.evChargePortOpen(true)
        // Idles once more so the battery and charge port readings reach the screen; 64f arrives as
        // "64.0".
        shown()

        assertEquals(listOf("13.9", "64.0", "true"), screen.messages)
    }

    @Test
    fun destroyedSessionRemovesItsListeners() {
        val session = host.startSession(Lifecycle.State.CREATED)
        host.answer(listOf(FINE, COARSE, FUEL, SPEED))
        // All four permissions are granted before the session is destroyed, so an empty box shows
        // that every listener was removed, not just never added.
        session.moveToState(Lifecycle.State.DESTROYED)

        host.hardware.accelerometer(listOf(0f, 0f, 9.8f))
        host.hardware.compass(listOf(90f, 0f, 0f))
        host.hardware.speed(20f)
        host.hardware.batteryPercent(64f)
        host.hardware.evChargePortOpen(true)
        assertEquals("", shown())
    }

    @Test
    fun registryHoldsScreenOnceAndDropsDestroyedActivity() {
        host.startSession(Lifecycle.State.RESUMED)
        // Invalidating twice makes the top screen give its template twice; the registry must still
        // hold that screen once, compared by identity.
        host.template()
        host.template()
        val screen = host.carContext.getCarService(ScreenManager::class.java).top
        val relation = MyInternalRelation.getInstance()
        assertEquals(1, relation.getInstances().count { it === screen })

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(activity.get() in relation.getInstances())
        activity.destroy()
        assertFalse(activity.get() in relation.getInstances())
    }

    @Test
    fun oneLocationPermissionAloneRegistersNoAccelerometerOrCompass() {
        // Each location permission is granted alone in its own fresh host; neither the
        // accelerometer nor the compass reading may reach the shared box.
        for (granted in listOf(FINE, COARSE)) {
            val host = CarHost()
            host.startSession(Lifecycle.State.CREATED)
            host.answer(listOf(granted))
            host.hardware.accelerometer(listOf(0f, 0f, 9.8f))
            host.hardware.compass(listOf(90f, 0f, 0f))
            assertEquals("", shown())
        }
    }

    @Test
    fun carFuelAloneRegistersEnergyLevelAndEvStatusButNoSpeed() {
        host.startSession(Lifecycle.State.CREATED)
        host.answer(listOf(FUEL))

        // With FUEL alone, speed is not delivered, while the energy level and EV status each show
        // as their object's text.
        host.hardware.speed(20f)
        assertEquals("", shown())
        assertEquals(host.hardware.batteryPercent(64f).toString(), shown())
        assertEquals(host.hardware.evChargePortOpen(true).toString(), shown())
    }
}
