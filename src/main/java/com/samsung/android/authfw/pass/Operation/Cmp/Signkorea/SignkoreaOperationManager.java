/*
 * Maps each IOperationManager request onto the matching Operation subclass in this package,
 * passing the caller's arguments straight through without checking them. Only issue and update
 * receive the Context; the reissue, revoke and OCSP operations are built without it.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Signkorea;

import android.content.Context;

import com.samsung.android.authfw.pass.Operation.Cmp.IOperationManager;
import com.samsung.android.authfw.pass.Operation.Cmp.Operation;
import com.samsung.android.pass.PassCallback;

/** CA specific implementation of IOperationManager **/
public class SignkoreaOperationManager implements IOperationManager {

    @Override
    public Operation IssueCertificate(Context context, PassCallback cb, String instanceId, String uri, String profile, String dn,
                                      byte[] csr, int uid) {
        // The Operation is only constructed here, not started.
        return new IssueCertificate(context, cb, instanceId, uri, profile, dn, csr, uid);
    }

    @Override
    public Operation ReissueCertificate(Context context, PassCallback cb, String instanceId, String uri, String profile, String dn,
                                        byte[] certificate, int uid) {
        return new ReissueCertificate(cb, instanceId, uri, profile, dn, certificate, uid);
    }

    @Override
    public Operation UpdateCertificate(Context context, PassCallback cb, String instanceId, byte[] certificate, String uri,
                                       byte[] magicCode, int uid) {
        return new UpdateCertificate(context, cb, instanceId, certificate, uri, magicCode, uid);
    }

    @Override
    public Operation RevokeCertificate(Context context, PassCallback cb, byte[] certificate, int revokeReason, String uri,
                                       byte[] magicCode, int uid) {
        // The uri argument becomes the CA address that RevokeCertificate later splits as
        // host:port, and revokeReason is passed through unchanged.
        return new RevokeCertificate(cb, certificate, revokeReason, uri, magicCode, uid);
    }

    @Override
    public Operation OcspVerify(Context context, PassCallback cb, byte[] certificate, String uri, String nonce) {
        // This is the only request that carries no uid into its operation.
        return new OcspVerify(cb, certificate, uri, nonce);
    }

}
