/*
 * Emits a single long per collection, read fresh from the store's SharedPreferences under key,
 * with defaultValue used when the key is absent.
 */
package app.channel

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LongPrefFlow(
    private val storage: SharedPrefsStore,
    private val key: String,
    private val defaultValue: Long,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        val value = (storage.store as SharedPreferences).getLong(key, defaultValue)
        collector.emit(value)
    }
}
