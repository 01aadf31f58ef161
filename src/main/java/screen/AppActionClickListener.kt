package screen

import android.view.View
import app.apps.TvApps
import app.device.TvApplication
import app.flow.Status
import app.flow.UninstallFlow
import com.oblalor.tizeninstaller.MainActivity
import holder.InstalledAppHolder
import sdb.SdbConnection

/** An app row's buttons: kind 0 launches the app on the selected TV, kind 1 uninstalls it. */
class AppActionClickListener(
    private val activity: MainActivity,
    private val app: TvApplication,
    private val holder: InstalledAppHolder,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val tv = activity.selectedTv ?: return
        if (kind == 0) {
            activity.runSearch("Запускаем " + app.name) {
                val output = activity.deviceSession.connectWithRetry(tv.ip, 1) { (it as SdbConnection).launchApp(app.id) }
                TvApps.checkStatus(output, "Не удалось запустить " + app.name + ".", false)
                activity.setStatus(app.name + " запущено на телевизоре", Status.SUCCESS)
            }
        } else {
            activity.runSearch("Удаляем " + app.name) {
                UninstallFlow(activity, tv, app, holder.delete).run()
            }
        }
    }
}
