package app.flow

import kotlinx.coroutines.CancellationException

/**
 * Runs [action]. A failure is passed to [reporter] and shown as an error
 * status, and a cancellation goes on to the caller; the active job is always cleared and the busy
 * state released.
 */
class InstallFlow(
    private val action: suspend () -> Unit,
    private val reporter: (String) -> Unit,
    private val activity: com.oblalor.tizeninstaller.MainActivity,
) {
    suspend fun run() {
        try {
            action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failure without a message gets fixed fallback text, so the reporter and status
            // never receive null.
            val message = e.message ?: "Неизвестная ошибка."
            reporter(message)
            activity.setStatus(message, Status.ERROR)
        } finally {
            activity.activeJob = null
            activity.setBusy(false)
        }
    }
}
