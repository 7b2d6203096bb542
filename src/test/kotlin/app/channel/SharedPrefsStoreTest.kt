package app.channel

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPrefsStoreTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun check(store: SharedPrefsStore) = runBlocking {
        assertEquals("none", store.getString("name", "none").first())
        assertArrayEquals(byteArrayOf(9), store.getByteArray("blob", byteArrayOf(9)).first() as ByteArray)

        store.setString("name", "kim")
        store.setByteArray("blob", byteArrayOf(1, 2, 3))
        store.setInt("count", 4)
        assertEquals("kim", store.getString("name", "none").first())
        assertArrayEquals(byteArrayOf(1, 2, 3), store.getByteArray("blob", byteArrayOf(9)).first() as ByteArray)
        assertEquals(4, store.getInt("count", 0).first())
        assertEquals(true, store.contains("name").first())

        store.remove("name")
        assertEquals("none", store.getString("name", "none").first())
        store.clear()
        assertEquals(0, store.getInt("count", 0).first())
    }

    @Test
    fun sharedPreferencesGiveDefaultsUntilSetAndAfterRemoval() {
        check(SharedPrefsStore(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun dataStoreGivesDefaultsUntilSetAndAfterRemoval() {
        val dataStore = PreferenceDataStoreFactory.create { folder.newFile("keys.preferences_pb").also { it.delete() } }
        check(SharedPrefsStore(dataStore))
    }
}
