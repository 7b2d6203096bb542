/*
 * Runnable contract for client operations, adding synchronous, asynchronous and selection entry
 * points.
 */
package com.samsung.android.authfw.client.operation;

public interface ClientOperation extends Runnable {
    void execute();
    void executeAsync();
    void processSelectedAuthenticators(Integer index);
}
