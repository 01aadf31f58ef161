/*
 * Adds a platform version, fetched by IP under the shared gate, to a ready device that lacks one.
 * Devices already carrying a version come back unchanged.
 */
package app.resolve

import app.device.TvDevice
import kotlinx.coroutines.sync.Semaphore
import network.AddressResolver

internal suspend fun resolveSingle(
    input: TvDevice,
    gate: Semaphore,
    resolver: AddressResolver,
): TvDevice {
    var device = input

    // A device that is not ready returns at once, without taking a permit.
    if (!device.ready) {
        return device
    }

    gate.acquire()
    try {
        if (device.platformVersion == null) {
            val platformVersion = resolver.fetchPlatformVersion(device.ip)
            device = TvDevice.withPlatformVersion(device, platformVersion)
        }
    } finally {
        gate.release()
    }

    return device
}
