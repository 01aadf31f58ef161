package app.flow

import com.oblalor.tizeninstaller.MainActivity
import kotlin.coroutines.Continuation

/** runSearch's job for the reset dialog: removes the installer's data, then scans again. */
class ScanTvSuspend(
    private val activity: MainActivity,
    completion: Continuation<*>?,
    private val label: Int,
) : suspend () -> Unit {
    override suspend fun invoke() {
        activity.installer.reset()
        activity.clearDevices(true)
        activity.devices = activity.installer.findTvs()
        activity.renderDevices()
        activity.setStatus("Данные установщика сброшены", Status.SUCCESS)
    }
}
