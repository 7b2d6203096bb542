package app.channel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * One string key of the DataStore snapshots. Mode 1 emits the string, mode 2 the bytes it holds
 * in Base64Url; a missing (or, for bytes, empty) value gives defaultValue.
 */
class KeyedFlow(
    private val upstream: Flow<Preferences>,
    private val key: String,
    private val defaultValue: Any,
    private val mode: Int,
) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect { preferences ->
            val stored = preferences[stringPreferencesKey(key)]
            when (mode) {
                1 -> collector.emit(stored ?: defaultValue)
                else -> collector.emit(if (stored.isNullOrEmpty()) defaultValue else Base64Kt.decodeBase64Url(stored))
            }
        }
    }
}
