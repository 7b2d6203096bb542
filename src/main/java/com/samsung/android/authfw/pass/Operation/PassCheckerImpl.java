/*
 * Answers the inherited hasPermission call by passing the Context captured at construction to
 * LicenseHelper's iris permission check and returning its string result unchanged.
 */
package com.samsung.android.authfw.pass.Operation;

import android.content.Context;

import com.samsung.android.authfw.pass.permission.LicenseHelper;
import com.samsung.android.b.a;

public class PassCheckerImpl extends a.a_2 {
    private Context mContext = null;

    public PassCheckerImpl(Context context) { mContext = context; }

    @Override
    public String hasPermission(String premission) {
        return LicenseHelper.hasIrisPermission(mContext, premission);
    }
}
