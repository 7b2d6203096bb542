/*
 * Declares suspending key operations that each take a FidoKeyInfo: checkKeyExist yields a Flow of
 * Booleans, provisionFidoKey a Kotlin Result holding a ProvisionedKey, and provisionKey a
 * KpmResult.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface KeyProvisioningManager {
    Object checkKeyExist(FidoKeyInfo fidoKeyInfo, Continuation<? super Flow<Boolean>> continuation);

    Object provisionFidoKey(FidoKeyInfo fidoKeyInfo, Continuation<? super Result<ProvisionedKey>> continuation);

    Object provisionKey(FidoKeyInfo fidoKeyInfo, Continuation<? super KpmResult> continuation);
}
