/*
 * Holds what an operation needs from its caller: the context and the messenger it replies through,
 * the raw UAF message and channel-binding JSON, the origin and caller package used for facet
 * checks, a response code, and optional session and access-control data. The constructors set
 * every field except the operation type, which is set later through setOperationType, as
 * ClientOperations.newUafOperation does before building a UAF operation. validate() is the base
 * check that each operation's validateArgs starts with.
 */
package com.samsung.android.authfw.client.operation;

import android.content.Context;

import com.samsung.android.authfw.client.OxygenMessenger;
import com.samsung.android.authfw.common.onpremise.acl.AccessControlPolicy;

public final class OperationArgs {
    private Context mContext;
    private OxygenMessenger mO2Messenger;
    private String mUafMessage;
    private String mOrigin;
    private String mChannelBindings;
    private String mCallerPackageName;
    /**
     * Stored as a short; getResponseCode returns it widened to int.
     */
    private short mResponseCode;
    /**
     * No constructor sets this; it stays null until setOperationType is called.
     */
    private String mOperationType;
    /**
     * When a shorter constructor is used, the optional fields keep these defaults: no session, not
     * privileged, no access-control policy.
     */
    private String mSession = null;
    /**
     * Boxed, but every assignment is a non-null value, so unboxing in isAccessControlPrivileged
     * never meets null.
     */
    private Boolean mIsAccessControlPrivileged = false;
    private AccessControlPolicy mAccessControlPolicy = null;

    /**
     * Base constructor; each longer constructor delegates here first and then sets its extra
     * fields.
     */
    public OperationArgs(Context context,
                         OxygenMessenger o2Messenger,
                         String uafMessage,
                         String origin,
                         String channelBindings,
                         short responseCode,
                         String callerPackageName) {
        this.mContext = context;
        this.mO2Messenger = o2Messenger;
        this.mUafMessage = uafMessage;
        this.mOrigin = origin;
        this.mChannelBindings = channelBindings;
        this.mResponseCode = responseCode;
        this.mCallerPackageName = callerPackageName;
    }

    public OperationArgs(Context context,
                         OxygenMessenger o2Messenger,
                         String uafMessage,
                         String origin,
                         String channelBindings,
                         short responseCode,
                         String callerPackageName,
                         String session) {
        this(context, o2Messenger, uafMessage, origin, channelBindings,
                responseCode, callerPackageName);
        this.mSession = session;
    }

    public OperationArgs(Context context,
                         OxygenMessenger o2Messenger,
                         String uafMessage,
                         String origin,
                         String channelBindings,
                         short responseCode,
                         String callerPackageName,
                         String session,
                         boolean isAccessControlPrivileged) {
        this(context, o2Messenger, uafMessage, origin, channelBindings,
                responseCode, callerPackageName);
        this.mSession = session;
        this.mIsAccessControlPrivileged = isAccessControlPrivileged;
    }

    public OperationArgs(Context context,
                         OxygenMessenger o2Messenger,
                         String uafMessage,
                         String origin,
                         String channelBindings,
                         short responseCode,
                         String callerPackageName,
                         String session,
                         boolean isAccessControlPrivileged,
                         AccessControlPolicy accessControlPolicy) {
        this(context, o2Messenger, uafMessage, origin, channelBindings,
                responseCode, callerPackageName);
        this.mSession = session;
        this.mIsAccessControlPrivileged = isAccessControlPrivileged;
        this.mAccessControlPolicy = accessControlPolicy;
    }

    public AccessControlPolicy getAccessControlPolicy() {
        return mAccessControlPolicy;
    }

    public String getCallerPackageName() {
        return mCallerPackageName;
    }

    public String getChannelBindings() {
        return mChannelBindings;
    }

    public Context getContext() {
        return mContext;
    }

    public String getOperationType() {
        return mOperationType;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public OxygenMessenger getOxygenMessenger() {
        return mO2Messenger;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getSession() {
        return mSession;
    }

    public String getUafMessage() {
        return mUafMessage;
    }

    public boolean isAccessControlPrivileged() {
        return mIsAccessControlPrivileged;
    }

    /**
     * Returns this so calls can be chained. It changes this args object itself, so any operation
     * holding the same instance sees the new type.
     */
    public OperationArgs setOperationType(String operationType) {
        mOperationType = operationType;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out the session, operation type, privilege flag and access-control policy; the
        // raw UAF message and channel bindings are printed as they are.
        return "OperationArgs{" +
                "mContext=" + mContext +
                ", mUafMessage='" + mUafMessage + '\'' +
                ", mOrigin='" + mOrigin + '\'' +
                ", mChannelBindings='" + mChannelBindings + '\'' +
                ", mCallerPackageName='" + mCallerPackageName + '\'' +
                ", mResponseCode=" + mResponseCode +
                ", mO2Messenger=" + mO2Messenger +
                '}';
    }

    /**
     * Checks only that the context and messenger are present; the message, origin and package name
     * are left to each operation's own validateArgs.
     */
    public boolean validate() {
        return mContext != null && mO2Messenger != null;
    }
}
