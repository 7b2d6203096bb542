/*
 * Forwards to upstream the int found under key in each DataStore Preferences snapshot, falling
 * back to defaultValue when the key is unset.
 */
package app.channel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class IntPrefMapper(
    private val upstream: FlowCollector<Int>,
    private val key: String,
    private val defaultValue: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        upstream.emit((value as Preferences).asMap()[intPreferencesKey(key)] as Int? ?: defaultValue)
    }
}
