/*
 * Feeds car hardware readings to the registered activities and screens. Creating the screen asks
 * for surface, location and car data permissions. The permission result then adds hardware
 * listeners only for what was granted, using the CarHardwareManager fetched when the lifecycle
 * reached CREATED. Each reading goes whole to activities and as one chosen value to screens
 * through the shared relation. When the lifecycle reaches DESTROYED, the same listener objects are
 * removed.
 */
package net.zalvemex.app.mycarinfo

import android.Manifest
import android.app.Activity
import android.content.Intent

import androidx.car.app.OnRequestPermissionsListener
import androidx.car.app.Screen
import androidx.car.app.Session
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.hardware.common.OnCarDataAvailableListener
import androidx.car.app.hardware.info.Accelerometer
import androidx.car.app.hardware.info.CarSensors
import androidx.car.app.hardware.info.Compass
import androidx.car.app.hardware.info.EnergyLevel
import androidx.car.app.hardware.info.EvStatus
import androidx.car.app.hardware.info.Speed
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class MyCarInfoSession : Session(), LifecycleEventObserver, OnRequestPermissionsListener{
    /**
     * This is the process-wide relation, so messages reach activities and screens registered from
     * anywhere in the app.
     */
    private val relation = MyInternalRelation.getInstance()

    init {
        lifecycle.addObserver(this)
    }

    override fun onCreateScreen(intent: Intent): Screen {
        val permissions: MutableList<String> = mutableListOf("androidx.car.app.ACCESS_SURFACE",
            Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,
            "com.google.android.gms.permission.CAR_FUEL",
        "com.google.android.gms.permission.CAR_SPEED")


        // The result arrives later on the main thread, after the screen below has been returned
        // and registered.
        carContext.requestPermissions(permissions, carContext.mainExecutor, this)
        return MyCarInfoScreen(carContext)
    }

    private lateinit var carManager : CarHardwareManager

    /**
     * The branch depends on the state the lifecycle is now in, not on the event itself.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (source.lifecycle.currentState) {
            Lifecycle.State.CREATED -> {
                onLifeCycleStateCreated()
            }
            Lifecycle.State.DESTROYED -> {
                onLifeCycleStateDestroyed()
            }
            else -> {
            }
        }
    }

    private fun onLifeCycleStateCreated(){
        // This must run before any permission result, because every listener is added through
        // carManager.
        carManager = carContext.getCarService(CarHardwareManager::class.java)
    }

    private fun onLifeCycleStateDestroyed(){
        carManager.carSensors.removeAccelerometerListener(accelerometerListener)
        carManager.carSensors.removeCompassListener(compassListener)
        carManager.carInfo.removeEnergyLevelListener(energyLevelListener)
        carManager.carInfo.removeSpeedListener(speedListener)
        carManager.carInfo.removeEvStatusListener(evStatusListener)
    }

    private fun notifyActivity(message: String){
        // The type filters split one list: readings in full go to Activity entries, and single
        // values go to Screen entries.
        relation.getInstances().filter { it is Activity }.forEach {
            it.notify(message)
        }
    }

    private fun notifyScreen(message: String){
        this.relation.getInstances().filter { it is Screen }.forEach {
            it.notify(message)
        }
    }

    // Kept, so that the session's end removes the listeners that were added.
    private val accelerometerListener = listener<Accelerometer> { it.forces.value }
    private val compassListener = listener<Compass> { it.orientations.value }
    private val speedListener = listener<Speed> { it.displaySpeedMetersPerSecond.value }
    private val energyLevelListener = listener<EnergyLevel> { it.batteryPercent.value }
    private val evStatusListener = listener<EvStatus> { it.evChargePortOpen.value }

    /**
     * Builds a listener that sends the whole reading's text to activities and the value picked by
     * reading to screens. For a Speed reading, a screen receives the text of
     * displaySpeedMetersPerSecond's value, or "null" if that value is absent.
     */
    private fun <T> listener(reading: (T) -> Any?) = OnCarDataAvailableListener<T> {
        notifyActivity(it.toString())
        notifyScreen(reading(it).toString())
    }

    override fun onRequestPermissionsResult(grantedPermissions: MutableList<String>, rejectedPermissions: MutableList<String>) {
        // The accelerometer and compass are added only when both fine and coarse location are
        // granted. A count above zero simply means the permission is in the list.
        if (grantedPermissions.count{ it == Manifest.permission.ACCESS_FINE_LOCATION } > 0){
            if (grantedPermissions.count{ it == Manifest.permission.ACCESS_COARSE_LOCATION } > 0){
                carManager.carSensors.addAccelerometerListener(
                    CarSensors.UPDATE_RATE_NORMAL, carContext.mainExecutor, accelerometerListener
                )
                carManager.carSensors.addCompassListener(
                    CarSensors.UPDATE_RATE_NORMAL, carContext.mainExecutor, compassListener
                )
            }
        }
        if (grantedPermissions.count{ it == "com.google.android.gms.permission.CAR_SPEED" } > 0){
            carManager.carInfo.addSpeedListener(carContext.mainExecutor, speedListener)
        }

        // The single fuel permission covers both the energy level and EV status listeners.
        if (grantedPermissions.count{ it == "com.google.android.gms.permission.CAR_FUEL" } > 0){
            carManager.carInfo.addEnergyLevelListener(carContext.mainExecutor, energyLevelListener)
            carManager.carInfo.addEvStatusListener(carContext.mainExecutor, evStatusListener)
        }
    }
}
