package app.channel

import app.preferences.Preferences
import app.util.toName
import kotlinx.coroutines.flow.FlowCollector

class PreferenceKeyMapper(
    private val upstream: FlowCollector<*>,
    private val key: String,
    private val mode: Int,
) : FlowCollector<Any?> {
    /**
     * Mode 0 emits whether the key exists; any other mode emits its string value, or "" when
     * missing.
     */
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> (upstream as FlowCollector<Boolean>).emit((value as Preferences).preferencesMap.containsKey(key.toName()))
            else -> (upstream as FlowCollector<String>).emit((value as Preferences)[key.toName()] as String? ?: "")
        }
    }
}
