package app.distributor

import android.content.Context
import app.apps.TvApps
import app.device.InstallProgress
import app.device.InstallResult
import app.device.Installed
import app.device.OAuthRequired
import app.device.ReplacementRequired
import app.device.TvApplication
import app.device.TvDevice
import app.device.WgtInfo
import app.oauth.OAuthCallbackServer
import app.profile.ProfileStore
import app.resolve.scanAddresses
import app.security.SecurityProviders
import app.tv.CheckConnection
import app.tv.ListedApps
import app.tv.RemoveAppRetry
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.AddressResolver
import profile.MultiModeHandler
import sdb.SdbConnection
import wgt.WgtParser

/** The installer as the certificate step sees it. */
typealias DistributorSession = Installer

/**
 * Finds TVs, manages their apps and installs the app's TV package, reporting install progress to
 * [progress]. The package is the asset oblalor.wgt; it installs only after WgtParser has verified it.
 */
class Installer(val appContext: Context, private val progress: (InstallProgress) -> Any?) {
    val connection = AddressResolver(appContext)
    @JvmField val callbackServer = OAuthCallbackServer(appContext)
    val accountClient get() = callbackServer
    val profileStore = ProfileStore(File(appContext.filesDir, "profiles"))
    val tvApps = TvApps(connection)
    private val targets = ConcurrentHashMap<String, TvDevice>()

    /** Where a verified package comes from; a test may hand in a package that it signed itself. */
    var loadPackage: () -> WgtInfo = {
        val file = File(appContext.cacheDir, "oblalor.wgt")
        runCatching { appContext.assets.open("oblalor.wgt").use { input -> file.outputStream().use { input.copyTo(it) } } }
            .getOrElse { throw IllegalStateException("В установщике нет пакета OblaLor (assets/oblalor.wgt).") }
        WgtParser.loadVerified(file, "assets/oblalor.wgt")
    }

    fun reportProgress(stage: String, percent: Int, message: String) {
        progress(InstallProgress(stage, percent, message))
    }

    /** Scans the networks; a scan that finds no TV fails, so it ends on the not-found stage. */
    suspend fun findTvs(): List<TvDevice> = withContext(Dispatchers.IO) {
        connection.scanAddresses().ifEmpty { throw IllegalStateException("Samsung TV в локальной сети не найден.") }
    }

    suspend fun probeTv(address: String): TvDevice = CheckConnection(connection).run(address)

    suspend fun listApps(ip: String): List<TvApplication> =
        tvApps.connectWithRetry(ip, 2) { ListedApps().run(it) }

    /**
     * Verifies the package, reads the TV's DUID and answers what the install needs next: a
     * replacement confirmation, a distributor certificate, or the install itself.
     */
    suspend fun install(tv: TvDevice, replace: Boolean): InstallResult = withContext(Dispatchers.IO) {
        reportProgress("package", 5, "Проверяем пакет OblaLor")
        val wgt = loadPackage()
        targets[tv.ip] = tv
        reportProgress("connect", 15, "Подключаемся к " + tv.name)
        val (duid, installed) = tvApps.connectWithRetry(tv.ip, 1) { session ->
            session as SdbConnection
            session.duid to runCatching { session.listApps().any { it.id == wgt.applicationId } }.getOrDefault(false)
        }
        when {
            installed && !replace -> ReplacementRequired(tv)
            profileStore.load(duid) == null -> OAuthRequired(tv, duid)
            else -> {
                if (installed) {
                    reportProgress("uninstall", 25, "Удаляем установленный OblaLor")
                    tvApps.connectWithRetry(tv.ip, 0) { RemoveAppRetry(tvApps, wgt.applicationId).run(it) }
                }
                HttpRequest(this@Installer, tv.ip, resign = false)
            }
        }
    }

    /** Gets the TV's distributor certificate through a Samsung Account sign-in, then installs. */
    suspend fun installWithCertificate(duid: String, ip: String): InstallResult =
        DistributorCertificateRequest(this, duid, ip)

    /** Removes the TVs' profiles, the prepared packages and the caches. */
    suspend fun reset() = withContext(Dispatchers.IO) {
        profileStore.directory.deleteRecursively()
        preparedDirectory().deleteRecursively()
        appContext.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    fun preparedDirectory() = File(appContext.filesDir, "prepared")

    fun target(ip: String): TvDevice = targets[ip] ?: connection.resolve(ip, false)
}

/**
 * Installs the package on the TV at [host] with its distributor profile: re-signs it for that TV
 * (kept as the TV's prepared package until [resign], a newer profile or a newer package asks for a new one), pushes
 * it, installs and starts it.
 */
suspend fun HttpRequest(session: DistributorSession, host: String, resign: Boolean): InstallResult =
    withContext(Dispatchers.IO) {
        val tv = session.target(host)
        val wgt = session.loadPackage()
        session.tvApps.connectWithRetry(host, 0) { sdb ->
            sdb as SdbConnection
            val duid = sdb.duid
            val profile = session.profileStore.load(duid) ?: return@connectWithRetry OAuthRequired(tv, duid)
            val prepared = File(session.preparedDirectory(), "$duid.wgt")
            val profileFile = File(File(session.profileStore.directory, duid), "profile.json")
            if (resign || prepared.lastModified() <= maxOf(profileFile.lastModified(), wgt.file.lastModified())) {
                session.reportProgress("sign", 50, "Подписываем пакет сертификатом телевизора")
                SecurityProviders.ensureBouncyCastle()
                MultiModeHandler(16).signWgt(
                    wgt.file, prepared, profile.distributorP12, session.profileStore.password(profile)
                )
            }
            session.reportProgress("push", 65, "Передаём пакет на телевизор")
            sdb.pushFile(prepared, "/home/owner/share/tmp/sdk_tools/oblalor.wgt")
            session.reportProgress("install", 80, "Устанавливаем OblaLor")
            val output = TvApps.checkStatus(sdb.installApp(wgt.applicationId), "Телевизор не установил OblaLor.", true)
            session.reportProgress("launch", 95, "Запускаем OblaLor")
            sdb.launchApp(wgt.applicationId)
            session.reportProgress("done", 100, "OblaLor установлен")
            Installed(tv, output)
        }
    }
