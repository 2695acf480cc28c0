/*
 * Stand-in for the car host, a host program: binds the app's service as a host does, through
 * androidx.car.app:app-testing's TestCarContext and SessionController, with the car hardware
 * stand-in handed in. Compiled for the tests and the start only.
 */
package net.zalvemex.app.mycarinfo.stubs

import android.content.Intent
import android.graphics.PixelFormat
import android.media.ImageReader
import android.os.Process
import androidx.car.app.AppManager
import androidx.car.app.HandshakeInfo
import androidx.car.app.HostInfo
import androidx.car.app.SurfaceContainer
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.model.Template
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.versioning.CarAppApiLevels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import net.zalvemex.app.mycarinfo.MyCarInfoService
import org.robolectric.Robolectric

class CarHost {
    val service: MyCarInfoService = Robolectric.buildService(MyCarInfoService::class.java).create().get()
    val carContext: TestCarContext = TestCarContext.createCarContext(service)
    val hardware = CarHardwareStandIn()
    val appManager get() = carContext.getCarService(AppManager::class.java) as TestAppManager

    init {
        carContext.overrideCarService(CarHardwareManager::class.java, hardware)
    }

    fun accepted() = service.createHostValidator().isValidHost(HostInfo(service.packageName, Process.myUid()))

    fun startSession(state: Lifecycle.State): SessionController {
        val controller = SessionController(service.onCreateSession(), carContext, Intent())
        // As a host does, the car context's lifecycle, which the screens follow, moves with the session's.
        controller.session.lifecycle.addObserver(LifecycleEventObserver { owner, _ ->
            carContext.lifecycleOwner.registry.currentState = owner.lifecycle.currentState })
        carContext.updateHandshakeInfo(HandshakeInfo(service.packageName, CarAppApiLevels.getLatest()))
        return controller.moveToState(state)
    }

    fun template(): Template {
        appManager.invalidate()
        return appManager.templatesReturned.last().second
    }

    fun surface(width: Int, height: Int) =
        SurfaceContainer(ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2).surface, width, height, 160)
            .also { appManager.surfaceCallback!!.onSurfaceAvailable(it) }

    fun answer(granted: List<String>) {
        val request = carContext.lastPermissionRequestInfo!!
        request.listener.onRequestPermissionsResult(granted.toMutableList(), (request.permissionsRequested - granted.toSet()).toMutableList())
    }
}
