/*
 * Looks up one string key in each DataStore Preferences snapshot and emits a result chosen by mode
 * to upstream, which must accept that result's type.
 */
package app.channel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class PreferenceKeyMapper(
    private val upstream: FlowCollector<*>,
    private val key: String,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Mode 0 emits whether the key is present; any other mode emits the stored string, or an
        // empty string when it is missing.
        when (mode) {
            0 -> (upstream as FlowCollector<Boolean>).emit((value as Preferences).asMap().containsKey(stringPreferencesKey(key)))
            else -> (upstream as FlowCollector<String>).emit((value as Preferences)[stringPreferencesKey(key)] as String? ?: "")
        }
    }
}
