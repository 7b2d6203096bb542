/*
 * Routes a pass operation to one of two static request handlers, picked by the type fixed at
 * construction. execute forwards its five arguments unchanged, returns nothing, and adds no checks
 * of its own.
 */
package com.samsung.android.authfw.pass.service;

import com.samsung.android.pass.PassCallback;

public final class RequestDispatcher implements PassOperationsV1.Executable {
    // 0 dispatches to PassRequest, anything else to PartnerRequest
    public final int type;

    public RequestDispatcher(int type) {
        this.type = type;
    }

    @Override
    public final void execute(int code, String request, int option, PassCallback callback, byte[] data) {
        switch (type) {
            case 0:
                PassRequest.doPassRequest(code, request, option, callback, data);
                return;
            default:
                PartnerRequest.doPartnerRequest(code, request, option, callback, data);
                return;
        }
    }
}
