/*
 * A Supplier with no target whose get result depends only on the selector. Selectors 0 and 1 build
 * unknown-error values for the create and request use cases. Selectors 2 to 9 query installation,
 * key handle, file path, sign-up, enabled-authenticator, tamper, FMM lock and Android ID state.
 * Each get queries again, and nothing is cached here.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.pass.tools.StateChecker;

import java.util.function.Supplier;

public final class DelegatingSupplier implements Supplier {
    /****** Field ******/

    public final int selector;

    /****** Constructor ******/

    public DelegatingSupplier(int selector) {
        this.selector = selector;
    }

    /****** Functions ******/

    @Override
    public final Object get() {
        switch (this.selector) {
            case 0: {
                return CreateCredential.newUnknownException();
            }
            case 1: {
                return RequestCredential.unknownError();
            }
            case 2: {
                return StateChecker.isAppNotInstalled();
            }
            case 3: {
                return StateChecker.isDeviceKeyHandleEmpty();
            }
            case 4: {
                return StateChecker.isTzFilePathEmpty();
            }
            case 5: {
                return StateChecker.isSignUpIncomplete();
            }
            case 6: {
                return StateChecker.hasNoEnabledAuthenticator();
            }
            case 7: {
                return PassInjection.isOnTamperedDev();
            }
            case 8: {
                return SettingStorage.getFlagDeviceIsLockedByFMM();
            }
            default: {
                // Selector 9 and any value outside 0 to 8 reach this check.
                return StateChecker.isAndroidIdEmpty();
            }
        }
    }
}
