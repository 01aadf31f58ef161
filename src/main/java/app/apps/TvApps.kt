/*
 * Wraps the TV-side steps the installer uses: probing an address, opening an SDB session, pausing,
 * finding an app by id, running a block on a session with retries on the IO dispatcher, and
 * judging a TV command's text output.
 */
package app.apps

import app.device.TvApplication
import app.device.TvDevice
import app.flow.MappingFunction
import app.tv.CheckConnection
import app.tv.ConnectWithRetry
import app.tv.Delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.AddressResolver
import sdb.SdbConnection
import sdb.Session

/** Works with a TV's apps over SDB sessions that it opens through [connection], off the main thread. */
class TvApps(private val connection: AddressResolver) {
    suspend fun checkConnection(address: String): TvDevice = CheckConnection(connection).run(address)

    fun connect(address: String): Session = MappingFunction(4).invoke(address) as SdbConnection

    suspend fun delay(millis: Long) = Delay(millis).run()

    /**
     * The id must equal packageName exactly; the first match wins, and no match throws instead of
     * returning null.
     */
    fun findApp(session: Session, packageName: String): TvApplication =
        (session as SdbConnection).listApps().firstOrNull { it.id == packageName }
            ?: throw IllegalArgumentException("Приложение $packageName не найдено на телевизоре.")

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> connectWithRetry(address: String, retries: Int, next: suspend (Session) -> T): T =
        withContext(Dispatchers.IO) { ConnectWithRetry(this@TvApps, address, retries, next).run() as T }

    companion object {
        /** Fails with [message] and the TV's own words when its output reports a failure. */
        @JvmStatic
        fun checkStatus(output: String, message: String, completionRequired: Boolean): String {
            val failed = Regex("fail|error", RegexOption.IGNORE_CASE).containsMatchIn(output)
            val completed = Regex("completed|success", RegexOption.IGNORE_CASE).containsMatchIn(output)
            // For example, "Install completed" passes, "error: 1" throws, and when
            // completionRequired is set, output naming neither "completed" nor "success" throws
            // too.
            if (failed || (completionRequired && !completed)) {
                // Appends the last line that mentions fail or error; if none (completion merely
                // missing), orEmpty leaves just the message, and the outer trim drops the trailing
                // space.
                throw IllegalStateException((message + " " + output.trim().lines().lastOrNull { "fail" in it.lowercase() || "error" in it.lowercase() }.orEmpty()).trim())
            }
            return output
        }
    }
}
