/*
 * Operations an update session offers UpdateManager and UpdateHelperActivity, from start to
 * outcome.
 */
package com.samsung.android.authfw.common.appupdate;

interface UpdateSessionOperation {
    void begin();

    void end();

    void terminate();

    void onUpdateCompleted();

    void onUserCancelled();

    String getToken();

    boolean isAlive();
}
