package app.channel

import app.preferences.Preferences
import app.preferences.PreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class LongPrefMapper(
    private val upstream: FlowCollector<Long>,
    private val key: String,
    private val defaultValue: Long,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A missing or null entry gives defaultValue; a non-Long value fails the cast.
        upstream.emit((value as Preferences).preferencesMap[PreferencesKey<Long>(key)] as Long? ?: defaultValue)
    }
}
