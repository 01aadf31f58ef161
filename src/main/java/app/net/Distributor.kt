package app.net

import app.device.SamsungAuth
import provider.SecurityProvider

/**
 * Sends a CSR to the distributor certificate server. The setting tizen.distributor.server replaces
 * the server's address (scheme, host and port) in [url].
 */
fun postDistributorRequest(url: String, csr: String, auth: SamsungAuth, fields: Map<String, String>): ByteArray {
    val server = System.getProperty("tizen.distributor.server")
    val target = if (server.isNullOrBlank()) url else server.trimEnd('/') + "/apis/" + url.substringAfter("/apis/")
    return SecurityProvider.uploadCsr(target, csr, auth, LinkedHashMap(fields))
}
