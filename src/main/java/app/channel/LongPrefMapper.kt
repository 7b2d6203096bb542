/*
 * Extracts the long under key from each DataStore Preferences snapshot and emits it to upstream,
 * substituting defaultValue whenever the snapshot lacks that key.
 */
package app.channel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class LongPrefMapper(
    private val upstream: FlowCollector<Long>,
    private val key: String,
    private val defaultValue: Long,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        upstream.emit((value as Preferences).asMap()[longPreferencesKey(key)] as Long? ?: defaultValue)
    }
}
