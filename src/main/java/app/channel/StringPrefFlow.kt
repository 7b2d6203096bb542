/*
 * Emits once per collection the string stored under key in the store's SharedPreferences, or
 * defaultValue when the key is absent, and then completes.
 */
package app.channel

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringPrefFlow(
    private val storage: SharedPrefsStore,
    private val key: String,
    private val defaultValue: String,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        val value = (storage.store as SharedPreferences).getString(key, defaultValue)!!
        collector.emit(value)
    }
}
