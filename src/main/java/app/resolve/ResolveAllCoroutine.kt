/*
 * Starts one async per device in the caller's scope and awaits them all, keeping input order; a
 * four-permit semaphore caps concurrent version lookups.
 */
package app.resolve

import app.device.TvDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import network.AddressResolver

internal suspend fun CoroutineScope.resolveAll(
    items: List<TvDevice>,
    resolver: AddressResolver
): List<TvDevice> {

    val gate = Semaphore(4)
    return items.map { async { resolveSingle(it, gate, resolver) } }.awaitAll()
}
