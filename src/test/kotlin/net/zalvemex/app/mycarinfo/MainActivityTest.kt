/*
 * Checks that MainActivity, once set up, has joined the MyInternalRelation registry and shows in
 * its MessageBox the exact text sent to the registered instances.
 */
package net.zalvemex.app.mycarinfo

import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun messageThroughTheRegistryShowsInMessageBox() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The activity is never called directly, so the text can only arrive through its registry
        // entry.
        MyInternalRelation.getInstance().getInstances().forEach { it.notify("Speed 12.5") }

        assertEquals("Speed 12.5", activity.findViewById<TextView>(R.id.MessageBox).text.toString())
    }
}
