package network

import android.content.Context
import app.device.TvDevice
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.URL
import org.json.JSONObject
import sdb.SdbConnection

/**
 * Finds out what a TV at an address is: its REST API on port 8001 tells name, model, OS and the
 * Developer Mode settings; SDB on port 26101 must be open for installs.
 */
class AddressResolver(private val context: Context) {
    class NetworkRange(val address: String, val prefix: Int)

    /**
     * The networks to scan: the phone's own IPv4 interfaces, unless the setting tizen.scan.networks
     * ("address/prefix" items, comma-separated) names others.
     */
    fun networkRanges(): List<NetworkRange> {
        val setting = System.getProperty("tizen.scan.networks")
        if (!setting.isNullOrBlank()) {
            return setting.split(',').map { item ->
                NetworkRange(item.substringBefore('/').trim(), item.substringAfter('/', "24").trim().toInt())
            }
        }
        return NetworkInterface.getNetworkInterfaces().toList()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.interfaceAddresses }
            .filter { it.address is Inet4Address }
            .map { NetworkRange(it.address.hostAddress!!, it.networkPrefixLength.toInt()) }
    }

    /** A scan's look-up: null when nothing answers at the address. */
    fun resolveName(hostName: String, withPlatformVersion: Boolean): TvDevice? =
        runCatching { resolve(hostName, withPlatformVersion) }.getOrNull()

    fun resolve(ip: String, withPlatformVersion: Boolean): TvDevice {
        // The phone's own address on the TV's network is the local end of a connection to it.
        var localIp: String? = null
        val sdbOpen = runCatching {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(ip, 26101), 1500)
                localIp = socket.localAddress.hostAddress
            }
        }.isSuccess
        val device = runCatching {
            val connection = URL("http://$ip:8001/api/v2/").openConnection() as HttpURLConnection
            connection.connectTimeout = 1500
            connection.readTimeout = 3000
            try {
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).getJSONObject("device")
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
        if (device == null && !sdbOpen) {
            throw IllegalStateException("По адресу $ip не отвечает телевизор Samsung.")
        }
        if (localIp == null) {
            localIp = runCatching {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(ip, 8001), 1500)
                    socket.localAddress.hostAddress
                }
            }.getOrNull()
        }
        val developerMode = device?.optString("developerMode")?.takeIf { it.isNotEmpty() }?.let { it == "1" }
        val developerIp = device?.optString("developerIP")?.takeIf { it.isNotEmpty() }
        val hostIpMatches = if (developerIp != null && localIp != null) developerIp == localIp else null
        val ready = sdbOpen && developerMode == true && hostIpMatches == true
        val setupIssue = when {
            ready -> null
            developerMode == false -> "Включите Developer Mode на телевизоре (Apps, затем 12345 на пульте)."
            hostIpMatches == false -> "В Developer Mode телевизора указан Host PC IP $developerIp, а адрес телефона $localIp."
            !sdbOpen -> "Порт SDB 26101 закрыт: перезагрузите телевизор после включения Developer Mode."
            else -> "Телевизор не сообщил настройки Developer Mode."
        }
        val platformVersion = if (withPlatformVersion && ready) fetchPlatformVersion(ip) else null
        return TvDevice(
            ip, ready, sdbOpen, device != null, localIp, device?.optString("name")?.ifEmpty { null } ?: "Samsung TV",
            device?.optString("modelName")?.ifEmpty { null }, device?.optString("OS")?.ifEmpty { null },
            platformVersion, developerMode, developerIp, hostIpMatches, setupIssue
        )
    }

    /** The Tizen version that the TV's sysinfo reports, or null when SDB does not tell it. */
    fun fetchPlatformVersion(ip: String): String? =
        runCatching { SdbConnection(ip).use { it.sysInfo } }.getOrNull()
}
