package app.tv

import app.apps.TvApps
import sdb.SdbConnection
import sdb.Session

/** Validates and issues an uninstall, then re-lists until the app disappears. */
class RemoveAppRetry(
    private val tvAppsCache: TvApps,
    private val packageName: String,
) {
    suspend fun run(session: Session) {
        val app = tvAppsCache.findApp(session, packageName)
        // Checked before any uninstall command is sent to the TV.
        if (!app.removable) {
            throw IllegalArgumentException("Система не разрешает удалить это приложение.")
        }
        session as SdbConnection

        TvApps.checkStatus(
            session.uninstallApp(app.id),
            "Не удалось удалить " + app.name + ".",
            true,
        )

        // Up to four listings, pausing between them, until the app is gone.
        repeat(4) { attempt ->
            val apps = session.listApps()
            // An empty listing counts as removed, the same as a listing without the id.
            if (apps.isEmpty() || apps.none { it.id == app.id }) return
            // No pause after the fourth listing: at most 3 × 700 = 2100 ms of waiting.
            if (attempt < 3) {
                tvAppsCache.delay(700L)
            }
        }

        throw IllegalStateException(
            "Телевизор сообщил об удалении " +
                app.name +
                ", но приложение осталось в списке.",
        )
    }
}
