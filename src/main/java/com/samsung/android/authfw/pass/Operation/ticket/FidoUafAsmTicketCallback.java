/*
 * Callback with one method for a finished result code plus message bytes and one for errors, which
 * carries no details.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

public interface FidoUafAsmTicketCallback {
    void onComplete(int result, byte[] message);
    void onError();
}
