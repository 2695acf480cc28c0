/*
 * Stand-in for the car's hardware, a device that no registry serves: a CarHardwareManager whose
 * CarInfo and CarSensors keep each listener added with its executor, drop the one given to a remove
 * call, and hand each reading that they are given to the matching listeners, returning it. Only the
 * add and remove calls are served. Compiled for the tests and the start only.
 */
package net.zalvemex.app.mycarinfo.stubs

import android.os.SystemClock
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.hardware.common.CarValue
import androidx.car.app.hardware.common.OnCarDataAvailableListener
import androidx.car.app.hardware.info.Accelerometer
import androidx.car.app.hardware.info.CarInfo
import androidx.car.app.hardware.info.CarSensors
import androidx.car.app.hardware.info.Compass
import androidx.car.app.hardware.info.EnergyLevel
import androidx.car.app.hardware.info.EvStatus
import androidx.car.app.hardware.info.Speed
import java.lang.reflect.Proxy
import java.util.concurrent.Executor

class CarHardwareStandIn : CarHardwareManager {
    // Each listener with its executor, by the name of the data it takes (Speed, Compass, ...).
    private val listeners = HashMap<String, MutableMap<OnCarDataAvailableListener<*>, Executor>>()
    private val carInfo = serve(CarInfo::class.java)
    private val carSensors = serve(CarSensors::class.java)

    override fun getCarInfo(): CarInfo = carInfo

    override fun getCarSensors(): CarSensors = carSensors

    fun accelerometer(forces: List<Float>) = give(Accelerometer(value(forces)))

    fun compass(orientations: List<Float>) = give(Compass(value(orientations)))

    fun speed(displayMetersPerSecond: Float) =
        give(Speed.Builder().setDisplaySpeedMetersPerSecond(value(displayMetersPerSecond)).build())

    fun batteryPercent(percent: Float) = give(EnergyLevel.Builder().setBatteryPercent(value(percent)).build())

    fun evChargePortOpen(open: Boolean) = give(EvStatus.Builder().setEvChargePortOpen(value(open)).build())

    private fun <T> value(reading: T) = CarValue(reading, SystemClock.elapsedRealtime(), CarValue.STATUS_SUCCESS)

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> give(data: T): T {
        listeners[data.javaClass.simpleName].orEmpty().toList().forEach { (listener, executor) ->
            executor.execute { (listener as OnCarDataAvailableListener<T>).onCarDataAvailable(data) }
        }
        return data
    }

    private fun <T> serve(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        val data = method.name.removePrefix("add").removePrefix("remove").removeSuffix("Listener")
        when {
            !method.name.endsWith("Listener") -> throw UnsupportedOperationException(method.name)
            method.name.startsWith("add") ->
                listeners.getOrPut(data) { LinkedHashMap() }[args.last() as OnCarDataAvailableListener<*>] = args[args.size - 2] as Executor
            else -> listeners[data]?.remove(args[0])
        }
        null
    })
}
