/*
 * Checks a channel id and secret, and optionally the calling app's certificate, against the
 * channel white list stored in ChannelInfoStorage and ChannelAppInfoStorage. A miss triggers
 * synchronous updates through WhiteListUpdateManager, one per UpdateState in declaration order,
 * each followed by a fresh lookup. A hit schedules a background refresh. Every public method is
 * synchronized on the class.
 */
package com.samsung.android.authfw.pass.permission;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.net.message.Channel;
import com.samsung.android.authfw.pass.net.message.ChannelAppInfo;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelInfoStorage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class handles verifying channel application
 */
public class ChannelInfoVerifier {
    private static final String TAG = ChannelInfoVerifier.class.getSimpleName();

    private static final WhiteListUpdateManager.WhiteListType WHITE_LIST_TYPE = WhiteListUpdateManager.WhiteListType.CHANNEL;

    /**
     * Verify channel and its app informations
     * @param channelId Channel identifier
     * @param channelSecret Channel secret code
     * @param authenticateArgs Args for authenticate operation
     * @return Result code
     */
    public static synchronized int verify(
            String channelId, String channelSecret, AuthenticateArgs authenticateArgs) {

        ArrayList<WhiteListUpdateManager.UpdateState> states = new ArrayList<>(
                Arrays.asList(WhiteListUpdateManager.UpdateState.values()));

        for(WhiteListUpdateManager.UpdateState state : states) {

            // Looked up again on each pass so that entries written by the previous state's update
            // are seen.
            Channel channel = ChannelInfoStorage.get(channelId);
            if (channel != null) {

                // A known channel with a different secret fails at once with 1, and no update is
                // tried.
                if (! channelSecret.equals(channel.getChannelSecret())) {
                    PSLog.w(TAG, "not matched secret");
                    return 1;
                }

                // Without authenticate args, the channel and secret alone are enough for 0.
                if (authenticateArgs != null) {
                    ChannelAppInfo channelAppInfo = ChannelAppInfoStorage
                            .get(channelId, authenticateArgs.getAppId());

                    if (channelAppInfo == null) {
                        // The channel is known but this app isn't listed under it, so the current
                        // state's update runs. A non-zero result is returned; otherwise the loop
                        // retries.
                        int result = WhiteListUpdateManager.updateWhiteList(WHITE_LIST_TYPE, state);
                        if (result != 0) {
                            return result;
                        }
                    } else {
                        // The entry is found by channel id and app id, and its stored certificate
                        // hash must equal the hash of the installed package it names.
                        if (! channelAppInfo.getAppCertHash().equals(
                                PackageVerifier.getAppCertificationHash(channelAppInfo.getPackageName())
                        )) {
                            PSLog.w(TAG, "not matched cert");
                            return 1;
                        } else {
                            WhiteListUpdateManager.backgroundUpdate(WHITE_LIST_TYPE);
                            return 0;
                        }
                    }
                } else {
                    WhiteListUpdateManager.backgroundUpdate(WHITE_LIST_TYPE);
                    return 0;
                }
            } else {
                int result = WhiteListUpdateManager.updateWhiteList(WHITE_LIST_TYPE, state);
                if (result != 0) {
                    return result;
                }
            }
        }
        // Reached only when every state's update returned 0 without the loop finding a match.
        PSLog.w(TAG, "not supported channel");
        return 1;
    }

    /**
     * Verifies white list and update.
     * However, to update it in the background.
     */
    public static synchronized void update() {
        WhiteListUpdateManager.backgroundUpdate(WHITE_LIST_TYPE);
    }

    /**
     * Gets white list
     * @return  Result code
     */
    public static synchronized int getList() {
        return WhiteListUpdateManager.updateWhiteList(WHITE_LIST_TYPE, WhiteListUpdateManager.UpdateState.GET_CHANGED);
    }

    /**
     * Verify channel registered
     * @param channelId Channel identifier
     * @return verification result
     */
    public static synchronized boolean verify(String channelId) {
        // True when ChannelAppInfoStorage has an entry for this channel id; the secret is not
        // checked and no update runs.
        return ChannelAppInfoStorage.get(channelId) != null;
    }
}
