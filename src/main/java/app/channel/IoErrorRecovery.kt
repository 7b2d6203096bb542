package app.channel

import app.preferences.Preferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

/**
 * Holds no state, so one instance can serve any number of flows.
 */
class IoErrorRecovery {
    // Replaces an I/O failure with an empty, frozen preferences instance; other errors propagate
    suspend operator fun invoke(upstream: FlowCollector<Preferences>, error: Throwable) {
        if (error is IOException) upstream.emit(Preferences(true)) else throw error
    }
}
