package tad.callback;

import android.os.Binder;

/**
 * The binder that the TA downloader calls back on; TadServiceProxy.registerCallback hands it over.
 */
public abstract class TadCallback extends Binder {
}
