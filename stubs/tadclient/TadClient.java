// Stand-in for the TA downloader SDK's client (outside code, not on this machine): the client talks
// to the downloader service of com.samsung.android.tadownloader, which no machine here has, so there
// is no service to hand out and every update request is refused.
package tadclient;

import android.content.Context;

import tad.remote.TadService;

import tadlistener.TadUpdateListener;

public class TadClient {
    private final Context mContext;

    public TadClient(Context context) {
        mContext = context;
    }

    /** The bound downloader service: none without the downloader. */
    public TadService getService() {
        return null;
    }

    /** Asks the downloader for the TA of the given version; false where it cannot be asked. */
    public boolean requestUpdate(String version, TadUpdateListener listener) {
        return getService() != null;
    }
}
