/*
 * Scans the local networks for devices. Each range from networkRanges is expanded into host
 * addresses, and the set drops duplicates from overlapping ranges. Up to 1022 addresses are
 * resolved by name, with at most 48 lookups at once. Platform versions are then filled in and the
 * list is sorted by lowercase name.
 */
package app.resolve

import app.device.TvDevice
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import network.AddressResolver

suspend fun AddressResolver.scanAddresses(): List<TvDevice> {
    val addresses = buildSet {
        for (range in networkRanges()) {
            val parts = range.address.split('.')
            var value = 0L

            for (part in parts) {
                value = (value shl 8) or (part.toLongOrNull() ?: 0L)
            }

            val prefix = range.prefix.coerceAtMost(32)
            val ipNumber = 0xFFFFFFFFL
            // For prefix 24 the mask is 0xFFFFFF00, the network ends in .0 and the broadcast in
            // .255, giving a hostCount of 254.
            val mask = if (prefix != 0) (ipNumber shl (32 - prefix)) and ipNumber else 0L
            val network = value and mask
            val broadcast = network or (mask xor ipNumber)
            val hostCount = broadcast - network - 1

            // Ranges with too many hosts fall back to the /24 around the own address.
            val start = if (hostCount > 1022) value and 0xFFFFFF00L else network
            val end = if (hostCount > 1022) start + 255 else broadcast

            var address = start + 1

            // The end bound is exclusive, so the broadcast address is skipped, like the network
            // address and the own address. The set stops growing at 1022 entries.
            while (address < end && size < 1022) {
                if (address != value) {
                    add(listOf(24, 16, 8, 0).joinToString(".") { shift -> ((address shr shift) and 0xFF).toString() })
                }

                address++
            }
        }
    }.toList().take(1022)

    val gate = Semaphore(48)
    val tvDevices = coroutineScope {
        resolveNames(addresses, gate, this@scanAddresses)
    }
    val withVersion =
        coroutineScope {
            resolveAll(tvDevices, this@scanAddresses)
        }

    return withVersion.sortedBy {
        it.name.lowercase()
    }
}
