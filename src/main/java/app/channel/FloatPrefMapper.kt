/*
 * Converts each DataStore Preferences snapshot to the float under key, or to defaultValue when it
 * is unset, and forwards it to upstream; input that is not Preferences fails the cast.
 */
package app.channel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.floatPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class FloatPrefMapper(
    private val upstream: FlowCollector<Float>,
    private val key: String,
    private val defaultValue: Float,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        upstream.emit((value as Preferences).asMap()[floatPreferencesKey(key)] as Float? ?: defaultValue)
    }
}
