/*
 * Carries the arguments of a MACI simple-login transaction. The base operation fields come from
 * the login arguments, with an empty service user id and "None" as the pre-verification type. The
 * CI flag, the encrypted session key and the attachment are kept for the transaction request body.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import com.samsung.android.authfw.pass.common.args.SimpleLogInTransactionArgs;

class MaciOperationArgs extends OperationArgs {

    private final String mAttachment;
    private final boolean mIsUseCI;
    private final String mSessionKeyEnc;

    public MaciOperationArgs(int callingUid, SimpleLogInTransactionArgs args) {
        super(callingUid, args.getAppId(), args.getAppVer(), "", args.getSvcEventId(), args.getSvcBizCode(), "None", args.getAdditionalData());
        this.mIsUseCI = args.getIsUseCI();
        this.mSessionKeyEnc = args.getSessionKeyEnc();
        this.mAttachment = args.getAttachment();
    }

    public String getAttachment() {
        return mAttachment;
    }

    public boolean getIsUseCi() {
        return mIsUseCI;
    }

    public String getSessionKeyEnc() {
        return mSessionKeyEnc;
    }

    /**
     * The site id and the site URL hash are fixed marker strings and are not taken from the login
     * arguments.
     */
    public String getSiteId() {
        return "__SPASS_PARAM_NA__";
    }

    public String getSiteUrlHashEnc() {
        return "__SPASS_PARAM_NA__";
    }
}
