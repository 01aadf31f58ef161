package app.flow

import app.device.TvDevice
import com.oblalor.tizeninstaller.MainActivity
import kotlin.coroutines.Continuation

/** runSearch's job for the install button: installs on [device] and shows what came of it. */
class InstallTvSuspend(
    private val activity: MainActivity,
    private val device: TvDevice,
    private val replace: Boolean,
    completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        activity.handleEvent(activity.installer.install(device, replace))
    }
}
