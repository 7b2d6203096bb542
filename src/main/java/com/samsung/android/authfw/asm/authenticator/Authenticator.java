/*
 * Abstract base for an authenticator that holds its context, a command operation, authenticator
 * info and metadata lists, and a map from short keys to AuthenticatorInfoImpl objects. Subclasses
 * supply the per-index lookups and the UAF TLV commands (register, sign, deregister, getInfo,
 * openSettings) together with the user-facing steps such as enroll, identify and confirmations.
 * Most of these abstract methods take a short authenticator index to choose which authenticator
 * they act on.
 */
package com.samsung.android.authfw.asm.authenticator;

import android.content.Context;
import android.os.Handler;

import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvDeregisterCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvDeregisterResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvGetInfoCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvGetInfoResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvOpenSettingsCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvOpenSettingsResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvRegisterCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvRegisterResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvSignCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvSignResponse;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

public abstract class Authenticator {

    private final Context mContext;
    private final AuthenticatorCommandOperation mCommandOperation;
    private final List<AuthenticatorInfo> mAuthenticatorInfoList;
    /**
     * Keyed by Short, the boxed form of the short index that the abstract methods receive.
     */
    private final Map<Short, AuthenticatorInfoImpl> mAuthenticatorInfoImplMap;
    private final List<AuthenticatorMetadata> mAuthenticatorMetadataList;

    /**
     * Stores each argument as passed, with no copy, so later changes the caller makes to the lists
     * or map show up through the getters.
     */
    public Authenticator(final Context context,
            final AuthenticatorCommandOperation commandOperation,
            final List<AuthenticatorInfo> authenticatorInfoList,
            final Map<Short, AuthenticatorInfoImpl> authenticatorInfoImplMap,
            final List<AuthenticatorMetadata> authenticatorMetadatatList) {

        this.mContext = context;
        this.mCommandOperation = commandOperation;
        this.mAuthenticatorInfoList = authenticatorInfoList;
        this.mAuthenticatorInfoImplMap = authenticatorInfoImplMap;
        this.mAuthenticatorMetadataList = authenticatorMetadatatList;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Short, AuthenticatorInfoImpl> getAuthenticatorInfoImplMap() {

        return mAuthenticatorInfoImplMap;
    }

    public abstract AuthenticatorInfo getAuthenticatorInfo(short authIdx);

    public abstract AuthenticatorMetadata getAuthenticatorMetadata(short authIdx);

    /**
     * Unlike getAuthnrInfoList, this passes the list through ImmutableList.copyOf instead of returning the
     * field.
     */
    public List<AuthenticatorInfo> getAuthenticatorInfoList() {
        // Guava's copyOf throws NullPointerException if the list or any element is null, and later
        // changes to the field are not seen by the returned snapshot.
        return ImmutableList.copyOf(mAuthenticatorInfoList);
    }

    /**
     * Returns the stored list itself, so callers can change it.
     */
    public List<AuthenticatorMetadata> getAuthenticatorMetadataList() {
        return mAuthenticatorMetadataList;
    }

    public List<AuthenticatorInfo> getAuthnrInfoList() {

        return mAuthenticatorInfoList;
    }

    public AuthenticatorCommandOperation getCommandOperation() {

        return mCommandOperation;
    }

    public Context getContext() {

        return mContext;
    }

    public abstract TlvDeregisterResponse deregister(TlvDeregisterCommand command);

    public abstract TlvGetInfoResponse getInfo(TlvGetInfoCommand command);

    /**
     * Takes a Handler and a request id alongside the index; the int result is left for the
     * subclass to define.
     */
    public abstract int enroll(final Context context, final short authenticatorIndex,
            final Handler handler, final int requestId);

    public abstract int identify(final Context context, final short authenticatorIndex,
            final Handler handler, final String waitingMessage, final int requestId);

    /**
     * Reports whether the indexed authenticator has an enrollment, checked for the given request
     * id.
     */
    public abstract boolean isEnrolled(final Context context, final short authenticatorIndex,
            final int requestId);

    public abstract TlvOpenSettingsResponse openSettings(TlvOpenSettingsCommand command);

    public abstract int transactionConfirmation(final Context context, final short index,
            final Transaction transaction, final Handler handler);

    public abstract TlvRegisterResponse register(TlvRegisterCommand command);

    /**
     * Maps authenticator-specific parameters to a byte array for the given index; the algorithm is
     * left to the subclass.
     */
    public abstract byte[] hash(short authenticatorIndex, byte[] authenticatorSpecifiedParams);

    public abstract int userConfirmation(final Context context, final short index,
            final List<String> msgList, final Handler handler);

    /**
     * Same parameters as AuthenticatorCommandOperation.preProcessIdentify, plus the authenticator
     * index that selects the target.
     */
    public abstract int preProcessIdentify(final short authenticatorIndex,
            final byte[] assertionTypeParams,
            final int requestId);

    /**
     * Counterpart to preProcessIdentify, called with the same index and request id.
     */
    public abstract byte[] postProcessIdentify(final short authenticatorIndex,
            final byte[] assertionTypeParams,
            final int requestId);

    public abstract TlvSignResponse sign(TlvSignCommand command);
}
