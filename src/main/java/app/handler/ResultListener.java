/*
 * Callback interface that receives a Result through its single onResult method.
 */
package app.handler;

import model.Result;

public interface ResultListener {
    void onResult(Result result);
}
