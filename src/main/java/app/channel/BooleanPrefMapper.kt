package app.channel

import app.preferences.Preferences
import app.preferences.PreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class BooleanPrefMapper(
    private val upstream: FlowCollector<Boolean>,
    private val key: String,
    private val defaultValue: Boolean,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A missing or null entry gives defaultValue; a non-Boolean value fails the cast.
        upstream.emit((value as Preferences).preferencesMap[PreferencesKey<Boolean>(key)] as Boolean? ?: defaultValue)
    }
}
