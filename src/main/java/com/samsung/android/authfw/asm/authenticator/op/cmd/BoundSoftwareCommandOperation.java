/*
 * Runs authenticator TLV commands through a plugin class that is located and called only by
 * reflection, so this code has no compile-time link to it. The constructor instantiates the plugin
 * with the Context. processTlv then forwards each command, with that same Context, to the plugin's
 * processTlv(Context, short, byte[]). The identify hooks do no work: pre-processing reports 64 and
 * post-processing yields null.
 */
package com.samsung.android.authfw.asm.authenticator.op.cmd;

import android.content.Context;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorCommandOperation;

import java.lang.reflect.Method;

public class BoundSoftwareCommandOperation implements AuthenticatorCommandOperation {

    private static final String TAG = BoundSoftwareCommandOperation.class.getSimpleName();
    private final static String AUTHENTICATOR_PLUGIN_CLASS =
        "com.samsung.android.authfw.asm.aplugin.AuthenticatorPlugin";
    private final static String AUTHENTICATOR_PLUGIN_METHOD = "processTlv";

    private Object mAuthenticatorPlugin = null;
    private Context context = null;

    public BoundSoftwareCommandOperation(Context context) {
        try {
            this.context = context;
            // The plugin class must expose a public constructor taking a Context. Any failure
            // here, including the class being absent, becomes an UnsupportedOperationException, so
            // creating this operation throws.
            mAuthenticatorPlugin =  Class.forName(AUTHENTICATOR_PLUGIN_CLASS)
                .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            throw new UnsupportedOperationException();
        }

    }

    @Override
    public byte[] postProcessIdentify(int userVerification, byte[] message) {
        AsmLog.v(TAG, "postProcessIdentify not supported for s/w authenticator");
        return null;
    }

    @Override
    public int preProcessIdentify(int userVerification, byte[] message) {
        AsmLog.v(TAG, "preProcessIdentify not supported for s/w authenticator");
        // 64 is the same code the other operations return from pre-identify when no check fails.
        return 64;
    }

    @Override
    public byte[] processTlv(short commandId, byte[] commandTlv) {
        AsmLog.v(TAG, "processTlv is routed to the plugin");
        try {
            // The method is looked up again on every call. invoke boxes commandId to Short and the
            // result is cast to byte[]; a failed cast is caught below like any reflection error.
            Method processTlv_method = Class.forName(AUTHENTICATOR_PLUGIN_CLASS).getMethod(
                AUTHENTICATOR_PLUGIN_METHOD, Context.class, short.class, byte[].class);
            byte[] result = (byte[]) processTlv_method.invoke(
                mAuthenticatorPlugin, context, commandId, commandTlv);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Only the stack trace is printed, and the thrown exception carries no cause or
            // message.
            throw new UnsupportedOperationException();
        }
    }
}
