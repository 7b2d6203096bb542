/*
 * On each collection, emits the int currently stored under key in the store's SharedPreferences,
 * or defaultValue if there is none, and then completes.
 */
package app.channel

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntPrefFlow(
    private val storage: SharedPrefsStore,
    private val key: String,
    private val defaultValue: Int,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        val value = (storage.store as SharedPreferences).getInt(key, defaultValue)
        collector.emit(value)
    }
}
