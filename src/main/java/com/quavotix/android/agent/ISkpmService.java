/*
 * Binder interface for the SKPM service that declares no methods. SkpmServiceProxy supplies the
 * calls.
 */
package com.quavotix.android.agent;

import android.os.IInterface;

public interface ISkpmService extends IInterface {
}
