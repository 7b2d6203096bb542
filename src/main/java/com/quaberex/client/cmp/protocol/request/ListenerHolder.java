/*
 * Keeps callbacks in registration order and lets a request pass its result to each of them.
 */
package com.quaberex.client.cmp.protocol.request;

import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.ResponseCallback;

import java.util.ArrayList;

/**
 * Base for requests that report their results to registered callbacks.
 */
abstract class ListenerHolder {
    private ArrayList listeners = new ArrayList();

    public void addListener(ResponseCallback listener) {
	listeners.add(listener);
    }

    /**
     * A listener added twice runs twice. A PkiException from one skips the rest and propagates to
     * execute.
     */
    public void notifySuccess(Object result) throws PkiException {
        for (int i = 0; i < listeners.size(); i++)
            ((ResponseCallback) listeners.get(i)).onSuccess(result);
    }
}
