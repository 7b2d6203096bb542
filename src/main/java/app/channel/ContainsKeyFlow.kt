/*
 * Emits once per collection whether the SharedPrefsStore's SharedPreferences currently holds key,
 * whatever type the stored value has, and then completes.
 */
package app.channel

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContainsKeyFlow(
    private val storage: SharedPrefsStore,
    private val key: String,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        val value = (storage.store as SharedPreferences).contains(key)
        collector.emit(value)
    }
}
