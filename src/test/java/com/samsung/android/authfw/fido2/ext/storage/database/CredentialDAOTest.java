package com.samsung.android.authfw.fido2.ext.storage.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.room.Room;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialDAOTest {
    private CredentialDatabase db;
    private CredentialDAO dao;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CredentialDatabase.class)
                .allowMainThreadQueries().build();
        dao = db.getDao();
    }

    @After
    public void close() {
        db.close();
    }

    private static PublicKeyCredentialSource source(byte id, String rpId, byte user, long counter) {
        return new PublicKeyCredentialSource(new byte[] {id}, new byte[] {id, id}, rpId, new byte[] {user},
                "Jo", null, "jo", counter);
    }

    @Test
    public void storesOneCredentialPerRelyingPartyAndUser() {
        dao.insertCredential(source((byte) 1, "a.com", (byte) 7, 0)).blockingGet();
        dao.insertCredential(source((byte) 2, "b.com", (byte) 7, 0)).blockingGet();
        // same relying party and user: replaces the first row
        dao.insertCredential(source((byte) 3, "a.com", (byte) 7, 4)).blockingGet();

        assertEquals(2, dao.getCredentials().blockingGet().size());
        assertEquals(0, dao.getCredentials(new byte[] {1}).blockingGet().size());
        List<PublicKeyCredentialSource> found = dao.getCredentials(new byte[] {3}).blockingGet();
        assertEquals(1, found.size());
        assertArrayEquals(new byte[] {3, 3}, found.get(0).getKeyHandle());
        assertEquals("public-key", found.get(0).getType());
    }

    @Test
    public void updatesTheCounterOfTheMatchingRowsOnly() {
        dao.insertCredential(source((byte) 1, "a.com", (byte) 7, 0)).blockingGet();
        dao.insertCredential(source((byte) 2, "b.com", (byte) 7, 0)).blockingGet();

        assertEquals(1, (int) dao.updateCounter("a.com", new byte[] {7}, 9).blockingGet());
        assertEquals(0, (int) dao.updateCounter("c.com", new byte[] {7}, 9).blockingGet());
        assertEquals(9, dao.getCredentials(new byte[] {1}).blockingGet().get(0).getSignCounter());
        assertEquals(0, dao.getCredentials(new byte[] {2}).blockingGet().get(0).getSignCounter());
    }
}
