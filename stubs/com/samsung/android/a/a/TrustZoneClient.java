package com.samsung.android.a.a;

import android.content.Context;
import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the device's TrustZone client library: the pass operations load their trusted
 * application through it, send it TLV commands, and open the device root key (DRK) session. No
 * TrustZone is here, so the trusted application never loads and no DRK is offered; every call
 * answers as a device without them would.
 */
public class TrustZoneClient {
    private static TrustZoneClient sInstance;

    private boolean mLoaded;
    private boolean mDrkOpen;

    private TrustZoneClient() {
    }

    /** The process-wide client; the first call's context is not needed here. */
    public static synchronized TrustZoneClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TrustZoneClient();
        }
        return sInstance;
    }

    /** Loads the trusted application from the given file: there is no TrustZone to load it into. */
    public synchronized boolean initializeTa(String taPath) {
        mLoaded = false;
        return false;
    }

    /** Loads the trusted application from the given range of a descriptor: no TrustZone here. */
    public synchronized boolean initializeTa(ParcelFileDescriptor fd, long offset, long length) {
        mLoaded = false;
        return false;
    }

    /** Sends a command to the loaded trusted application; none is loaded, so there is no answer. */
    public synchronized byte[] sendCommand(byte[] command) {
        return mLoaded ? new byte[0] : null;
    }

    /** Unloads the trusted application: true when one was loaded. */
    public synchronized boolean terminateTa() {
        boolean wasLoaded = mLoaded;
        mLoaded = false;
        return wasLoaded;
    }

    /** Opens the device root key session: no device root key here. */
    public synchronized boolean openDrkSession() {
        mDrkOpen = false;
        return false;
    }

    /** Closes the device root key session: true when one was open. */
    public synchronized boolean closeDrkSession() {
        boolean wasOpen = mDrkOpen;
        mDrkOpen = false;
        return wasOpen;
    }

    /** The device root key handle of the open session; none without a session. */
    public synchronized byte[] getDrkKeyHandle() {
        return null;
    }

    /** Hands the fingerprint trusted application a nonce: nothing to hand it to. */
    public synchronized boolean sendFingerprintNonce(byte[] nonce) {
        return false;
    }

    /** Asks the fingerprint trusted application for its token over a nonce: none here. */
    public synchronized byte[] getFingerprintToken(byte[] nonce) {
        return null;
    }
}
