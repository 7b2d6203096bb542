package com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm;

import kotlin.coroutines.Continuation;

/**
 * These are suspend functions seen from Java. The result arrives as the return value or through
 * the Continuation.
 */
public interface KeyProvisioningManager {
    Object checkKeyExist(FidoKeyInfo fidoKeyInfo, Continuation<? super Boolean> continuation);

    Object provisionFidoKey_gIAlu_s(FidoKeyInfo fidoKeyInfo, Continuation continuation);

    Object provisionKey(FidoKeyInfo fidoKeyInfo, Continuation continuation);
}
