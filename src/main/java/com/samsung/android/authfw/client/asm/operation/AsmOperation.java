/*
 * Contract for one ASM request. execute() sends it and blocks for the parsed reply, execute(aaid)
 * first resolves the target ASM, executeAsync() only sends, and processResponse delivers the raw
 * reply.
 */
package com.samsung.android.authfw.client.asm.operation;

import android.content.ComponentName;

import com.sec.android.fido.uaf.message.asm.AsmResponse;

public interface AsmOperation {

    public abstract AsmResponse execute();

    public abstract AsmResponse execute(String str);

    public abstract void executeAsync();

    public abstract String getType();

    public abstract void processResponse(String str);

    public abstract AsmOperation setAsmComponentName(ComponentName componentName);

    public abstract AsmOperation setAsmComponentName(ComponentName componentName, short s);
}
