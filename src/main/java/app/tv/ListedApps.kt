package app.tv

import app.device.TvApplication
import sdb.SdbConnection
import sdb.Session

/** Lists the apps installed on the TV of [session]. */
class ListedApps {
    fun run(session: Session): List<TvApplication> = (session as SdbConnection).listApps()
}
