/*
 * Class-locked wrapper over ChannelInfoDBOperation for channel records keyed by channel id. Unlike
 * the app info stores it keeps no in-memory cache, so every call reaches the database.
 */
package com.samsung.android.authfw.pass.storage;

import com.samsung.android.authfw.pass.net.message.Channel;
import com.samsung.android.authfw.pass.storage.db.ChannelInfoDBOperation;

public class ChannelInfoStorage {
    /**
     * The database singleton is fetched on each call rather than held in a field.
     */
    private static ChannelInfoDBOperation getDbOperation() {
        return ChannelInfoDBOperation.getInstance();
    }

    public static synchronized Channel get(String channelId) {
        Channel search;
        synchronized (ChannelInfoStorage.class) {
            search = getDbOperation().search(channelId);
        }
        return search;
    }

    public static synchronized boolean remove(Channel ci) {
        boolean remove;
        synchronized (ChannelInfoStorage.class) {
            // Only the channel id of ci picks the row to delete.
            remove = getDbOperation().remove(ci.getChannelId());
        }
        return remove;
    }

    public static synchronized boolean removeAll() {
        boolean deleteAll;
        synchronized (ChannelInfoStorage.class) {
            deleteAll = getDbOperation().deleteAll();
        }
        return deleteAll;
    }

    public static synchronized boolean set(Channel ci) {
        boolean add;
        synchronized (ChannelInfoStorage.class) {
            add = getDbOperation().add(ci);
        }
        return add;
    }
}
