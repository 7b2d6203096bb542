/*
 * Saves and looks up Channel records in the channel table, keyed by channel id. Writes go through
 * EncryptedContentValues and reads go through DecryptedCursor. Lookups compare the stored channel
 * id with encryptV1 of the argument, built by createSelectionArgs. search owns the query cursor
 * and closes it, while getAppInfo only walks the rows inside it. One shared instance comes from
 * getInstance.
 */
package com.samsung.android.authfw.pass.storage.db;

import android.database.Cursor;

import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.Channel;
import com.google.common.base.Preconditions;

public class ChannelInfoDBOperation extends DatabaseOperation {

    private static final String TAG = ChannelInfoDBOperation.class.getSimpleName();
    /**
     * getColumns returns this array as it is, so every caller receives the same array.
     */
    private final String[] columns = {
        ChannelInfoColumns.CHANNEL_ID,
        ChannelInfoColumns.CHANNEL_SECRET,
        ChannelInfoColumns.DESCRIPTION,
        ChannelInfoColumns.TIME_STAMP
    };
    private static ChannelInfoDBOperation INSTANCE = null;

    private String createSelection() {
        return buildSelection(new String[] { ChannelInfoColumns.CHANNEL_ID });
    }

    private String[] createSelectionArgs(String channelId) {
        return new String[] { StorageCrypto.encryptV1(channelId) };
    }

    /**
     * Returns the first row that builds a Channel, or null if none does. Unlike the other tables'
     * helpers it leaves the cursor open and relies on search to close it.
     */
    private synchronized Channel getAppInfo(Cursor cursor) {

        Channel channel = null;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                channel = getChannelFrom(new DecryptedCursor(cursor));
                if (channel != null) {
                    break;
                }
            } while (cursor.moveToNext());
        }

        return channel;
    }

    /**
     * Any exception from reading, decrypting or building is logged and turned into a null result.
     */
    private synchronized Channel getChannelFrom(DecryptedCursor cursor) {
        Channel channel = null;
        try {
            channel = Channel.newBuilder(cursor.getString(ChannelInfoColumns.CHANNEL_ID),
                                         cursor.getString(ChannelInfoColumns.CHANNEL_SECRET),
                                         cursor.getString(ChannelInfoColumns.DESCRIPTION),
                                         cursor.getLong(ChannelInfoColumns.TIME_STAMP),
                                         false
            ).build();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
        }
        return channel;
    }

    public synchronized static ChannelInfoDBOperation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChannelInfoDBOperation();
        }
        return INSTANCE;
    }

    public synchronized boolean add(Channel channel) {
        EncryptedContentValues cv = new EncryptedContentValues();
        cv.put(ChannelInfoColumns.CHANNEL_ID, channel.getChannelId());
        cv.put(ChannelInfoColumns.CHANNEL_SECRET, channel.getChannelSecret());
        cv.put(ChannelInfoColumns.DESCRIPTION, channel.getDesc());
        // Unboxes the time, so a null time throws NullPointerException before anything is written.
        cv.put(ChannelInfoColumns.TIME_STAMP, channel.getTime().longValue());
        return insert(cv.getContentValues());
    }

    @Override
    public String getTableName() {
        return DBHelper.TABLE_CHANNEL_INFO;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * The argument is matched against channel_id, not against an application column.
     */
    public synchronized boolean remove(String appId) {
        return delete(createSelection(), createSelectionArgs(appId));
    }

    public synchronized Channel search(String chId) {
        Channel channel = null;
        try {
            // try-with-resources accepts a null cursor, so checkState below is still reached. Its
            // IllegalStateException is caught, and search then returns null.
            try (Cursor cursor = query(createSelection(), createSelectionArgs(chId))) {
                Preconditions.checkState(cursor != null, "cursor is null");

                channel = getAppInfo(cursor);
            }
        } catch (IllegalStateException e) {
            PSLog.w(TAG, "search: " + e.getMessage());
        }
        return channel;
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String getIdString() {
        return ChannelInfoColumns._ID;
    }
}
