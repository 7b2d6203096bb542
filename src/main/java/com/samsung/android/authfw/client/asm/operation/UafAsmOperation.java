/*
 * Shared request and reply cycle for every ASM operation. The target is set with
 * setAsmComponentName or looked up by execute(aaid). execute() then builds the JSON request,
 * passes it to the messenger and blocks on a one-shot latch. The messenger returns the ASM reply
 * through processResponse, which stores it and releases the latch, and execute() parses it into an
 * AsmResponse. Subclasses supply the type, the log tag and, if needed, a longer timeout.
 */
package com.samsung.android.authfw.client.asm.operation;

import android.content.ComponentName;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.OxygenMessenger;
import com.samsung.android.authfw.client.asm.AuthenticatorManager;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.asm.AsmResponse;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.protocol.Extension;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class UafAsmOperation implements AsmOperation {
    /**
     * Requests go out with ASM version 1.0 unless a subclass overrides getAsmVersion.
     */
    private static final Version sDefaultVersion = Version.newBuilder(1, 0).build();
    /**
     * Null means the request is built without an authenticator index.
     */
    private Short mAuthenticatorIndex;
    private ComponentName mAsmComponentName = null;
    private final OxygenMessenger mMessenger;
    private Message mArgs;
    private List<Extension> mExtensions;
    private volatile String mResponse;
    /**
     * A new latch is made for each send, so the object can be executed again later.
     */
    private volatile CountDownLatch mResponseReady;

    public UafAsmOperation(Message message, OxygenMessenger oxygenMessenger) {
        CSLog.v(getTag(), "Create operation with args(" + message + ")");
        this.mArgs = message;
        this.mMessenger = oxygenMessenger;
    }

    /**
     * Used by operations without arguments; mArgs stays null.
     */
    public UafAsmOperation(OxygenMessenger oxygenMessenger) {
        this.mMessenger = oxygenMessenger;
    }

    /**
     * The request is rebuilt from the current fields on every call, so changing the target or the
     * extensions changes the next request.
     */
    private String getRequest() {
        return AsmRequest.newBuilder(getType()).setAsmVersion(getAsmVersion()).setAuthenticatorIndex(this.mAuthenticatorIndex).setArgs(getArgs()).setExtensionList(getExts()).build().toJson();
    }

    @Override
    public AsmResponse execute() {
        CSLog.v(getTag(), "execute() is called");
        try {
            // The latch must exist before sending, because the messenger may call processResponse
            // inside sendAsmRequest itself, as it does when no ASM activity is found. That
            // countDown then lets await return at once.
            this.mResponseReady = new CountDownLatch(1);
            this.mMessenger.sendAsmRequest(getRequest(), this.mAsmComponentName, this);
            // On timeout the ASM activity is closed and null is returned.
            if (!this.mResponseReady.await((long) getAsmTimeOut(), TimeUnit.SECONDS)) {
                CSLog.w(getTag(), "sendAsmRequest(" + getRequest() + ", " + this.mAsmComponentName + ", " + this + ") is timeout");
                this.mMessenger.finishAsmActivity();
                return null;
            }
            try {
                // A reply the parser rejects with either exception yields null.
                return AsmResponse.fromJson(this.mResponse);
            } catch (IllegalArgumentException | IllegalStateException unused) {
                CSLog.e(getTag(), "AsmResponse.fromJson(" + this.mResponse + ") is failed");
                return null;
            }
        } catch (InterruptedException unused2) {
            CSLog.e(getTag(), "AsmServiceAgent.process() occur InterruptedException ");
            return null;
        }
    }

    /**
     * Looks up the ASM component and authenticator index for the AAID in the shared
     * AuthenticatorManager, then delegates to execute(). If either lookup fails, nothing is sent,
     * null is returned and the manager's listing is logged.
     */
    @Override
    public AsmResponse execute(String aaid) {
        String listHeader = "Authenticator list: \n";
        CSLog.v(getTag(), "execute(" + aaid + ") is called");
        Checks.checkNotNull("aaid is NULL", aaid);
        AuthenticatorManager instance = AuthenticatorManager.getInstance();
        ComponentName asmComponentName = instance.getAsmComponentName(aaid);
        if (asmComponentName == null) {
            CSLog.w(getTag(), "No component name for AAID: " + aaid);
            CSLog.v(getTag(), listHeader + instance);
            return null;
        }
        Short authenticatorIndex = instance.getAuthenticatorIndex(aaid);
        if (authenticatorIndex == null) {
            CSLog.w(getTag(), "No authenticator index for AAID: " + aaid);
            CSLog.v(getTag(), listHeader + instance);
            return null;
        }
        setAsmComponentName(asmComponentName, authenticatorIndex.shortValue());
        return execute();
    }

    @Override
    public void executeAsync() {
        CSLog.v(getTag(), "executeAsync(listener) is called");
        this.mResponseReady = new CountDownLatch(1);
        this.mMessenger.sendAsmRequest(getRequest(), this.mAsmComponentName, this);
    }

    public Message getArgs() {
        return this.mArgs;
    }

    public int getAsmTimeOut() {
        return 5;
    }

    public Version getAsmVersion() {
        return sDefaultVersion;
    }

    public List<Extension> getExts() {
        return this.mExtensions;
    }

    public abstract String getTag();

    @Override
    public void processResponse(String str) {
        CSLog.v(getTag(), "processResponse(" + str + ")");
        this.mResponse = str;
        this.mResponseReady.countDown();
    }

    @Override
    public AsmOperation setAsmComponentName(ComponentName componentName, short s) {
        this.mAsmComponentName = componentName;
        this.mAuthenticatorIndex = Short.valueOf(s);
        return this;
    }

    /**
     * Clears the authenticator index, so the request is built without one.
     */
    @Override
    public AsmOperation setAsmComponentName(ComponentName componentName) {
        this.mAsmComponentName = componentName;
        this.mAuthenticatorIndex = null;
        return this;
    }

    public AsmOperation setExts(List<Extension> list) {
        this.mExtensions = list;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UafAsmOperation{");
        sb.append("mArgs=");
        sb.append(this.mArgs);
        sb.append(", mAuthenticatorIndex=");
        sb.append(this.mAuthenticatorIndex);
        sb.append(", mExtensions=");
        sb.append(this.mExtensions);
        sb.append(", mResponse='");
        sb.append(this.mResponse);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
