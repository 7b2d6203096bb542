/*
 * Contract for a ticket operation that can be started and cancelled.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

interface TicketOperation {

    void start();

    void cancel();
}
