/*
 * Static factories that turn a partner request into the matching AuthenticateOperation, so callers
 * depend only on that base type and the listener. The methods come in pairs for each flow. A
 * prepare variant takes the pre-info message and a main variant takes the post-info message, for
 * the simple log-in (CI) flow and for the SaaS bind, unbind and authentication flows. Each call
 * builds a new operation and the class keeps no state, so two calls never share an operation.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPostInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPreInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SimpleLogInPostInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SimpleLogInPreInfo;

public class PartnerOperations {
    /**
     * Builds the post-info step of the simple log-in flow. CiOperation receives rpInfo before
     * applicationUid, unlike every other constructor called here, so keep that order when editing.
     */
    public static AuthenticateOperation getCiOperation(int reqCode, int applicationUid, RpInfo rpInfo,
                                                       SimpleLogInPostInfo postInfo, IAuthenticateListener listener) {
        return new CiOperation(reqCode, rpInfo, applicationUid, postInfo, listener);
    }

    /**
     * Builds the prepare step of the simple log-in flow. The pre-info supplies the event id,
     * session key, CI flag and attachment that PrepareCiOperation reads in its constructor.
     */
    public static AuthenticateOperation getPrepareCiOperation(int reqCode, int applicationUid, RpInfo rpInfo,
                                                              SimpleLogInPreInfo preInfo, IAuthenticateListener listener) {
        return new PrepareCiOperation(reqCode, applicationUid, rpInfo, preInfo, listener);
    }

    /**
     * The three SaaS prepare factories return subclasses of PrepareForSaasOperation that differ
     * only in tag and transaction type, so unbind, bind and authenticate share one prepare flow.
     */
    public static AuthenticateOperation getPrepareSaasUnbind(int requestCode, int applicationUid, RpInfo rpInfo,
                                                             SaasPreInfo preInfo, IAuthenticateListener listener) {
        return new PrepareForSaasUnbind(requestCode, applicationUid, rpInfo, preInfo, listener);
    }

    /**
     * Post-info counterpart of getPrepareSaasUnbind; it takes SaasPostInfo instead of SaasPreInfo.
     */
    public static AuthenticateOperation getSaasUnbind(int requestCode, int applicationUid, RpInfo rpInfo,
                                                      SaasPostInfo postInfo, IAuthenticateListener listener) {
        return new SaasUnbind(requestCode, applicationUid, rpInfo, postInfo, listener);
    }

    public static AuthenticateOperation getPrepareSaasBind(int requestCode, int applicationUid, RpInfo rpInfo,
                                                           SaasPreInfo preInfo, IAuthenticateListener listener) {
        return new PrepareForSaasBind(requestCode, applicationUid, rpInfo, preInfo, listener);
    }

    public static AuthenticateOperation getSaasBind(int requestCode, int applicationUid, RpInfo rpInfo,
                                                    SaasPostInfo postInfo, IAuthenticateListener listener) {
        return new SaasBind(requestCode, applicationUid, rpInfo, postInfo, listener);
    }

    public static AuthenticateOperation getPrepareSaasAuthenticate(int requestCode, int applicationUid, RpInfo rpInfo,
                                                                   SaasPreInfo preInfo, IAuthenticateListener listener) {
        return new PrepareForSaasAuthentication(requestCode, applicationUid, rpInfo, preInfo, listener);
    }

    public static AuthenticateOperation getSaasAuthenticate(int requestCode, int applicationUid, RpInfo rpInfo,
                                                            SaasPostInfo postInfo, IAuthenticateListener listener) {
        return new SaasAuthenticate(requestCode, applicationUid, rpInfo, postInfo, listener);
    }
}
