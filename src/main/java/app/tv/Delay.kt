package app.tv

import kotlinx.coroutines.delay

/** Sleeps [delayMillis] when positive; otherwise returns at once. */
class Delay(private val delayMillis: Long) {
    suspend fun run() {
        // Zero or negative values skip the coroutine sleep entirely.
        if (delayMillis > 0) delay(delayMillis)
    }
}
