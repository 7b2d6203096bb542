/*
 * Stand-in for the account sign-in service's binder interface (com.msc.sa.aidl.ISAService), as
 * pass.samsungaccount.SamsungAccountBinder reaches it. The sign-in service is another program, not
 * installed here.
 */
package com.msc.sa.aidl;

import android.os.IInterface;

public interface ISAService extends IInterface {
}
