/*
 * Reads the float stored under key from the SharedPrefsStore's SharedPreferences on every
 * collection and emits it once, defaulting to defaultValue.
 */
package app.channel

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FloatPrefFlow(
    private val storage: SharedPrefsStore,
    private val key: String,
    private val defaultValue: Float,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        val value = (storage.store as SharedPreferences).getFloat(key, defaultValue)
        collector.emit(value)
    }
}
