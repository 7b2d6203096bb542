/*
 * Turns each DataStore Preferences snapshot into the boolean stored under key and passes it to
 * upstream, using defaultValue when the key is missing.
 */
package app.channel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class BooleanPrefMapper(
    private val upstream: FlowCollector<Boolean>,
    private val key: String,
    private val defaultValue: Boolean,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        upstream.emit((value as Preferences).asMap()[booleanPreferencesKey(key)] as Boolean? ?: defaultValue)
    }
}
