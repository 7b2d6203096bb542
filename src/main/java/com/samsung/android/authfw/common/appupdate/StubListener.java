/*
 * Callbacks for the update check: one for each raw request result, and one final outcome after all
 * checks finish.
 */
package com.samsung.android.authfw.common.appupdate;

interface StubListener {

    interface StubRequestListener {
        void onResult(StubData stubResponseData);
    }

    interface StubUpdateListener {
        void onUpdateAvailable();

        void onUpdateNotNecessary();
    }
}
