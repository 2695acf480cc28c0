/*
 * Draws relayed text onto the car host's surface by showing a presentation on a virtual display.
 * The host hands over its surface through the callback registered in init. The first surface
 * creates the virtual display and a presentation whose content is the SurfaceView, and later
 * surfaces rebind and resize that same display. notify paints into that SurfaceView, so text can
 * appear only after the presentation is showing. When the screen is destroyed, the lifecycle
 * observer unhooks the callback, dismisses the presentation and releases the display.
 */
package net.zalvemex.app.mycarinfo

import android.app.Activity
import android.app.Presentation
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.view.Surface
import android.view.SurfaceView

import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class MyCarInfoScreen(carContext:CarContext) : Screen(carContext), MyInternalRelation.IMyInternalRelation{
    override fun isValid(): Boolean {
        return lifecycle.currentState != Lifecycle.State.DESTROYED
    }

    private val paint: Paint = Paint()
    private var clearColor: Long = 0xff000000
    override fun notify(message: String) {
        if (view.holder == null){
            return
        }
        // lockCanvas gives null until the SurfaceView's own surface exists, so a message sent
        // before the presentation shows is dropped, not queued.
        val canvas = view.holder.lockCanvas() ?: return
        // Filling the canvas black first makes each message replace the previous one instead of
        // drawing over it.
        canvas.drawColor(Color.BLACK)
        canvas.drawText(message,10f,40f,paint)
        view.holder.unlockCanvasAndPost(canvas)
    }

    private val view = SurfaceView(carContext)
    private lateinit var virtualDisplay: VirtualDisplay
    private var presentation: Presentation? = null

    private fun isPresentationInitialized(): Boolean {
        // Both must hold because virtualDisplay is lateinit and presentation stays null until
        // setupPresentation has finished once.
        return ::virtualDisplay.isInitialized && presentation != null
    }

    private val surfaceCallback: SurfaceCallback =
        object: SurfaceCallback {
            override fun onSurfaceAvailable(surfaceContainer: SurfaceContainer) {
                if (surfaceContainer.surface == null) {
                    return
                }
                setupOrUpdateSurface(surfaceContainer)
            }

            private fun setupOrUpdateSurface(surfaceContainer: SurfaceContainer) {
                val surface = surfaceContainer.surface ?: return
                val width = surfaceContainer.width
                val height = surfaceContainer.height
                val density = surfaceContainer.dpi

                // For example, if the host first sends an 800x480 surface and later a 1024x600
                // one, the second call takes this branch and reuses the existing display rather
                // than building a second one.
                if (isPresentationInitialized()) {
                    // Resize virtual display based on the Surface changes.
                    virtualDisplay.surface = surface
                    virtualDisplay.resize(width, height, density)
                } else {
                    setupPresentation(width, height, density, surface)
                }
            }

            override fun onSurfaceDestroyed(surfaceContainer: SurfaceContainer) {
                virtualDisplay.setSurface(null)
            }

            override fun onVisibleAreaChanged(visibleArea: Rect) {}

            override fun onStableAreaChanged(stableArea: Rect) {}
        }

    init {
        // The callback is registered at construction, so the host can deliver a surface as soon as
        // the screen exists.
        carContext.getCarService(AppManager::class.java).setSurfaceCallback(surfaceCallback)
        paint.style = Paint.Style.FILL
        paint.setARGB(255, 255, 255, 255)
        paint.textSize = 32f
        paint.isAntiAlias = true
        // Once the screen ends, the host stops calling it and what the surface set up is released.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                carContext.getCarService(AppManager::class.java).setSurfaceCallback(null)
                presentation?.dismiss()
                if (::virtualDisplay.isInitialized) virtualDisplay.release()
            }
        })
    }

    private fun setupPresentation(width:Int,height:Int,density:Int,surface:Surface){
        // The presentation flag allows a Presentation window on this display, and whatever it
        // shows is rendered into the host's surface.
        virtualDisplay = carContext.getSystemService(DisplayManager::class.java)
            .createVirtualDisplay(
                "Presentation",
                width,
                height,
                density,
                surface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
            )

        val newPresentation = Presentation(carContext, virtualDisplay.display)
        // The content is attached only once the window is shown on the virtual display.
        newPresentation.setOnShowListener {
            // Show the drawing SurfaceView on the virtual display
            newPresentation.setContentView(view)
        }
        newPresentation.show()
        // This is stored after show(), so isPresentationInitialized stays false until setup has
        // completed.
        presentation = newPresentation
    }
    override fun onGetTemplate(): Template {
        carContext.getCarAppApiLevel()
        // addInstance ignores duplicates, so repeated template requests leave one entry in the
        // relation.
        addInstance()
        val title = carContext.getString(R.string.car_info_title)

        val action = Action.Builder().setTitle("Action").build()
        val actionStrip: ActionStrip = ActionStrip.Builder().addAction(action).build()
        // A navigation template gives the app's surface the map area, which is where the drawn
        // text appears. Its strip holds one action.
        return NavigationTemplate.Builder().setActionStrip(actionStrip).build()
    }

    private fun notifyActivity(message: String){
        MyInternalRelation.getInstance().getInstances().filter { it is Activity }.forEach {
                    it.notify(message)
                }
    }


}
