/*
 * Removes one app from the TV through the activity's shared device session, then fetches a fresh
 * app list and hands it to the activity to render. On failure it resets the button's description
 * and shows an error status, while cancellation is rethrown.
 */
package app.flow

import app.device.TvApplication
import app.device.TvDevice
import app.tv.ListedApps
import app.tv.RemoveAppRetry
import com.oblalor.tizeninstaller.R
import kotlinx.coroutines.CancellationException

/**
 * Removes [tvAppItem] from the TV, reloads the TV's app list and always
 * clears the active job and releases the busy state.
 */
class UninstallFlow(
    private val activity: com.oblalor.tizeninstaller.MainActivity,
    private val tv: TvDevice,
    private val tvAppItem: TvApplication,
    private val button: com.google.android.material.button.MaterialButton,
) {
    suspend fun run() {
        val appName = tvAppItem.name
        try {
            val tvApps = activity.deviceSession
            // A retry count of zero gives one attempt, so a failed removal is not repeated. The
            // reload below allows two retries.
            tvApps.connectWithRetry(tv.ip, 0) {
                RemoveAppRetry(tvApps, tvAppItem.id).run(it)
            }
            val refreshed = activity.deviceSession.connectWithRetry(tv.ip, 2) {
                ListedApps().run(it)
            }
            // The IP is stored with the list and the old error is cleared before renderDevices
            // runs.
            activity.appsTvIp = tv.ip
            activity.loadedApps = refreshed
            activity.appsError = null
            activity.renderDevices()
            activity.setStatus("$appName удалено с телевизора", Status.SUCCESS)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            button.contentDescription = activity.getString(R.string.uninstall_action_desc, appName)
            activity.setStatus(e.message ?: "Не удалось удалить приложение.", Status.ERROR)
        } finally {
            activity.activeJob = null
            activity.setBusy(false)
        }
    }
}
