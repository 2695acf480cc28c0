/*
 * Checks MyCarInfoService under Robolectric: that its host validator depends on whether the build
 * is debuggable, and that it creates MyCarInfoSession.
 */
package net.zalvemex.app.mycarinfo

import android.content.pm.ApplicationInfo
import android.os.Process
import androidx.car.app.HostInfo

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyCarInfoServiceTest {
    private val service = Robolectric.buildService(MyCarInfoService::class.java).create().get()

    @Test
    fun releaseBuildRefusesHostOutsideAllowlistAndDebuggableBuildAcceptsIt() {
        // An unknown package running under this process's own uid.
        val host = HostInfo("com.example.unknown.host", Process.myUid())
        assertFalse(service.createHostValidator().isValidHost(host))

        // The flag is set on the service's own applicationInfo and a fresh validator is made
        // afterwards, which must now accept the same host.
        service.applicationInfo.flags += ApplicationInfo.FLAG_DEBUGGABLE
        assertTrue(service.createHostValidator().isValidHost(host))
    }

    @Test
    fun onCreateSessionGivesMyCarInfoSession() {
        assertTrue(service.onCreateSession() is MyCarInfoSession)
    }
}
