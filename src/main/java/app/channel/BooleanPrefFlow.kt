/*
 * Emits one boolean for each collection, read fresh from the SharedPrefsStore's SharedPreferences
 * under key, and then completes.
 */
package app.channel

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanPrefFlow(
    private val storage: SharedPrefsStore,
    private val key: String,
    private val defaultValue: Boolean,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A missing key yields defaultValue, and a store that is not a SharedPreferences fails the
        // cast.
        val value = (storage.store as SharedPreferences).getBoolean(key, defaultValue)
        collector.emit(value)
    }
}
