/*
 * Receives a finished request's outcome: onResult gets the body, headers and the caller's Intent,
 * and onError gets an integer code.
 */
package com.samsung.android.authfw.pass.Networks;

import android.content.Intent;

import java.util.Map;

public interface ServerResponseListener {

    void onResult(String response, Map<String, String> header, Intent argInputData);
    void onError(int result);

}
