/*
 * The car host binds to this entry point. It decides which hosts may connect and builds a new
 * session whenever the host asks for one.
 */
package net.zalvemex.app.mycarinfo

import android.content.pm.ApplicationInfo

import androidx.car.app.CarAppService
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator

class MyCarInfoService : CarAppService() {

    override fun createHostValidator(): HostValidator {
        // Debuggable builds accept any host. Other builds accept only hosts listed in the
        // library's sample allowlist resource.
        return if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        } else {
            HostValidator.Builder(applicationContext)
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build()
        }

    }

    override fun onCreateSession(): Session {
        return MyCarInfoSession()
    }
}
