package app.tv

import network.AddressResolver
import app.device.TvDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Resolves [input] into a [TvDevice] on the IO dispatcher. */
class CheckConnection(private val service: AddressResolver) {
    suspend fun run(input: String): TvDevice = withContext(Dispatchers.IO) {
        // Runs on IO so resolving does not occupy the caller's dispatcher.
        service.resolve(input, false)
    }
}
