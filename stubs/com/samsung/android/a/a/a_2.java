package com.samsung.android.a.a;

import android.content.Context;
import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the device's TrustZone client library: the pass operations load their trusted
 * application through it, send it TLV commands, and open the device root key (DRK) session. No
 * TrustZone is here, so the trusted application never loads and no DRK is offered; every call
 * answers as a device without them would.
 */
public class a_2 {
    private static a_2 sInstance;

    private boolean mLoaded;
    private boolean mDrkOpen;

    private a_2() {
    }

    /** The process-wide client; the first call's context is not needed here. */
    public static synchronized a_2 a(Context context) {
        if (sInstance == null) {
            sInstance = new a_2();
        }
        return sInstance;
    }

    /** Loads the trusted application from the given file: there is no TrustZone to load it into. */
    public synchronized boolean a(String taPath) {
        mLoaded = false;
        return false;
    }

    /** Loads the trusted application from the given range of a descriptor: no TrustZone here. */
    public synchronized boolean a(ParcelFileDescriptor fd, long offset, long length) {
        mLoaded = false;
        return false;
    }

    /** Sends a command to the loaded trusted application; none is loaded, so there is no answer. */
    public synchronized byte[] a(byte[] command) {
        return mLoaded ? new byte[0] : null;
    }

    /** Unloads the trusted application: true when one was loaded. */
    public synchronized boolean a() {
        boolean wasLoaded = mLoaded;
        mLoaded = false;
        return wasLoaded;
    }

    /** Opens the device root key session: no device root key here. */
    public synchronized boolean b() {
        mDrkOpen = false;
        return false;
    }

    /** Closes the device root key session: true when one was open. */
    public synchronized boolean c() {
        boolean wasOpen = mDrkOpen;
        mDrkOpen = false;
        return wasOpen;
    }

    /** The device root key handle of the open session; none without a session. */
    public synchronized byte[] d() {
        return null;
    }

    /** Hands the fingerprint trusted application a nonce: nothing to hand it to. */
    public synchronized boolean b(byte[] nonce) {
        return false;
    }

    /** Asks the fingerprint trusted application for its token over a nonce: none here. */
    public synchronized byte[] c(byte[] nonce) {
        return null;
    }
}
