/*
 * Resolves every name concurrently through resolveName under the shared gate and drops names that
 * come back null. The survivors keep the order of the input names.
 */
package app.resolve

import app.device.TvDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import network.AddressResolver

internal suspend fun CoroutineScope.resolveNames(
    names: List<String>,
    gate: Semaphore,
    resolver: AddressResolver,
): List<TvDevice> {
    return names.map { name ->
        async { resolveName(gate, resolver, name) }
    }.awaitAll().filterNotNull()
}
