/*
 * Turns each certificate request into a new Fendetra-backed Operation, passing the arguments
 * straight to that operation's constructor. Calls share no state, since each method builds a fresh
 * object. The caller runs the returned object, and the operation then reports its outcome through
 * the PassCallback it was given.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Fendetra;

import android.content.Context;

import com.samsung.android.authfw.pass.Operation.Cmp.IOperationManager;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.pass.PassCallback;

public class FendetraOperationManager implements IOperationManager
{
    /**
     * Issuing is the only request here that runs a full enrollment with the CA. A new
     * IssueCertificate is built on every call.
     */
    @Override
    public Operation IssueCertificate(Context context, PassCallback passCallback, String algorithmType, String refnum, String authCode, String caAddr, byte[] magicCode, int uid)
    {
        return (new IssueCertificate(context, passCallback, algorithmType, refnum, authCode, caAddr, magicCode, uid));
    }

    /**
     * ReissueCertificate keeps only the callback and the uid from these arguments.
     */
    @Override
    public Operation ReissueCertificate(Context context, PassCallback passCallback, String oldDn, String refnum, String authCode, String caAddr, byte[] magicCode, int uid)
    {
        return (new ReissueCertificate(context, passCallback, oldDn, refnum, authCode, caAddr, magicCode, uid));
    }

    /**
     * The interface's transMode is passed in the slot that RevokeCertificate treats as the
     * revocation reason, so a value of -1 makes the revoke fail its argument check.
     */
    @Override
    public Operation RevokeCertificate(Context context, PassCallback passCallback, byte[] certificate, int transMode, String caAddr, byte[] magicCode, int uid)
    {
        return (new RevokeCertificate(context, passCallback, certificate, transMode, caAddr, magicCode, uid));
    }

    @Override
    public Operation UpdateCertificate(Context context, PassCallback passCallback, String certDn, byte[] magicCode, String authCode, byte[] rValue, int uid)
    {
        return (new UpdateCertificate(context, passCallback, certDn, magicCode, authCode, rValue, uid));
    }

    /**
     * OcspVerify keeps only the callback, so certificate, caAddr and rpURI are dropped.
     */
    @Override
    public Operation OcspVerify(Context context, PassCallback passCallback, byte[] certificate, String caAddr, String rpURI)
    {
        return (new OcspVerify(context, passCallback, certificate, caAddr, rpURI));
    }
}
