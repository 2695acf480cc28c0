/*
 * The start: a stand-in for Android and the car host that runs the app under Robolectric, from the
 * README's start command. The input file's "grant" line names the permissions to grant; each other
 * line is a reading (accelerometer X Y Z, compass X Y Z, speed M/S, battery PERCENT,
 * chargeport true|false).
 */
package net.zalvemex.app.mycarinfo.stubs

import android.content.pm.ApplicationInfo
import android.os.Looper
import android.widget.TextView
import androidx.car.app.model.Action
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.lifecycle.Lifecycle
import net.zalvemex.app.mycarinfo.MainActivity
import net.zalvemex.app.mycarinfo.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyCarInfoStart {
    @Test
    fun start() {
        val (grants, readings) = File(System.getProperty("input")).readLines().filter { it.isNotBlank() }
            .partition { it.startsWith("grant ") }
        val messageBox = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<TextView>(R.id.MessageBox)

        // A debug build, as installed for a try.
        RuntimeEnvironment.getApplication().applicationInfo.flags += ApplicationInfo.FLAG_DEBUGGABLE
        val host = CarHost()
        check(host.accepted()) { "the app refuses this host" }
        val session = host.startSession(Lifecycle.State.RESUMED)
        val template = host.template() as NavigationTemplate
        println("Template: ${template.javaClass.simpleName}, actions: ${template.actionStrip?.actions?.map { (it as Action).title }}")
        host.surface(800, 480)

        val named = grants.flatMap { it.split(" ").drop(1) }
        val granted = host.carContext.lastPermissionRequestInfo!!.permissionsRequested.filter { it.substringAfterLast('.') in named }
        println("Granted: $granted")
        host.answer(granted)

        for (line in readings) {
            val words = line.trim().split(Regex("\\s+"))
            val values = words.drop(1)
            try {
                when (words[0]) {
                    "accelerometer" -> host.hardware.accelerometer(values.map { it.toFloat() })
                    "compass" -> host.hardware.compass(values.map { it.toFloat() })
                    "speed" -> host.hardware.speed(values.single().toFloat())
                    "battery" -> host.hardware.batteryPercent(values.single().toFloat())
                    "chargeport" -> host.hardware.evChargePortOpen(values.single().toBooleanStrict())
                    else -> throw IllegalArgumentException("no such reading")
                }
            } catch (e: IllegalArgumentException) {
                println("Skipped \"$line\": ${e.message}")
                continue
            }
            shadowOf(Looper.getMainLooper()).idle()
            println("MessageBox: ${messageBox.text}")
        }
        session.moveToState(Lifecycle.State.DESTROYED)
        println("Session ended")
    }
}
