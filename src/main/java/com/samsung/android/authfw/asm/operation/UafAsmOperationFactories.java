/*
 * Picks the operation factory for a request by parsing the session request JSON and inspecting
 * only its extension list. The caller then asks the returned factory to build the operation.
 */
package com.samsung.android.authfw.asm.operation;

import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.internal.ext.ap.ApAsmExtensionId;
import com.sec.android.fido.uaf.message.internal.ext.sp.SpAsmExtensionId;
import com.sec.android.fido.uaf.message.protocol.Extension;

import java.util.List;

/**
 * This class is for properly generating {@link UafAsmOperationFactory} just by referring the session request,
 * and it requests for creating an operation without concerning which subclass of {@link UafAsmOperationFactory}
 * would be needed for a request and how to instantiate the subclass of {@link UafAsmOperationFactory}.
 */
public class UafAsmOperationFactories {

    /**
     * No external instantiation
     */
    private UafAsmOperationFactories() {
        // Throwing here also stops instantiation through reflection.
        throw new AssertionError();
    }

    /**
     * Creates an instance of {@link UafAsmOperationFactory} by referring the session request {@code sessionRequest}.
     * @param sessionRequest Request used for creating an instance of {@link UafAsmOperationFactory}.
     * @return An instance of {@link UafAsmOperationFactory} to be used for creating an {@link AsmOperation}.
     */
    public static UafAsmOperationFactory createFactory(String sessionRequest) {
        List<Extension> extensionList = AsmRequest.fromJson(sessionRequest).getExtensionList();
        if (extensionList == null || extensionList.isEmpty()) {
            return new DefaultUafAsmOperationFactory();
        } else if (SpAsmExtensionId.containsRequest(extensionList)) {
            return new SpUafAsmOperationFactory();
        } else if (ApAsmExtensionId.containsRequest(extensionList)) {
            return new ApUafAsmOperationFactory();
        } else {
            return new DefaultUafAsmOperationFactory();
        }
    }
}
