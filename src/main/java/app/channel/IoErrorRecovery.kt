package app.channel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import java.io.IOException

/**
 * Holds no state, so one instance can serve any number of flows.
 */
class IoErrorRecovery {
    // Replaces an I/O failure with an empty, frozen preferences instance; other errors propagate
    suspend operator fun invoke(upstream: FlowCollector<Preferences>, error: Throwable) {
        if (error is IOException) upstream.emit(emptyPreferences()) else throw error
    }

    // The DataStore's snapshots, with an I/O failure handled as above
    fun recover(data: Flow<Preferences>): Flow<Preferences> = data.catch { invoke(this, it) }
}
