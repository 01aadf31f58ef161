/*
 * Resolves one host name to a device while holding a permit from the shared semaphore, and
 * releases it in finally even when the lookup throws.
 */
package app.resolve

import app.device.TvDevice
import kotlinx.coroutines.sync.Semaphore
import network.AddressResolver

internal suspend fun resolveName(
    gate: Semaphore,
    resolver: AddressResolver,
    hostName: String,
): TvDevice? {
    gate.acquire()

    try {
        return resolver.resolveName(hostName, withPlatformVersion = false)
    } finally {
        gate.release()
    }
}
