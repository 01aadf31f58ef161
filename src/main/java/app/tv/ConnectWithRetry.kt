package app.tv

import app.apps.TvApps
import sdb.Session
import sdb.SdbConnection

/**
 * Checks that the TV is ready, then opens a session and runs [next] on it.
 * A retryable failure is retried up to [retries] times with a growing pause;
 * the session is closed after every attempt.
 */
class ConnectWithRetry(
    private val tvAppsHolder: TvApps,
    private val address: String,
    private val retries: Int,
    private val next: suspend (Session) -> Any?,
) {
    suspend fun run(): Any? {
        val currentDevice = tvAppsHolder.checkConnection(address)
        if (!currentDevice.ready) {
            throw IllegalArgumentException(
                currentDevice.setupIssue
                    ?: "Телевизор не готов к управлению приложениями."
            )
        }
        var lastError: Exception? = null
        // 0..retries gives retries + 1 attempts; retries = 2 means three tries.
        for (attempt in 0..retries) {
            var session: Session? = null
            try {
                session = tvAppsHolder.connect(address)
                return next(session)
            } catch (e: Exception) {
                lastError = e
                if (attempt < retries && Retries.shouldRetry(e)) {
                    // The pause grows linearly with the attempt: 250 ms, then 500 ms, then 750 ms.
                    tvAppsHolder.delay((attempt + 1) * 250L)
                } else {
                    // Non-retryable errors and the last attempt's error are rethrown unchanged.
                    throw e
                }
            } finally {
                (session as SdbConnection?)?.close()
            }
        }
        // Reached only when the range is empty, as with negative retries.
        throw lastError ?: IllegalStateException("Не удалось подключиться к телевизору.")
    }
}
