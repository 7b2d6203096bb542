/*
 * Builds the DISCOVER request on top of AbstractOperation: the activity constructor goes through
 * startActivityForResult, and the context constructor binds the client service and delivers the
 * reply to a callback. Its override of the extras dump shows a parsed discovery-data extra instead
 * of its raw text.
 */
package com.samsung.android.authfw.client.sdk.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.samsung.android.authfw.client.common.Log;
import com.samsung.android.authfw.client.common.message.DiscoveryData;

/**
 *
 * The class of create the DISCOVER request.
 *
 */
class Discover extends AbstractOperation {
    private static final String TAG = "Discover";

    /**
    * Request DISCOVER using activity
    *
    * @param activity
    *            Caller Activity for startActivityForResult.
    */
    public Discover(Activity activity) {
        // DISCOVER is stored as the UAFIntentType extra, and no message extra is attached.
        super(activity, "DISCOVER");
    }

    /**
    * Request DISCOVER using service
    *
    * @param context
    *            Caller Context used to bind the client service.
    * @param callback
    *            The callback which receives the result intent
    */
    public Discover(Context context,ResponseCallback callback) {
        super(context, "DISCOVER");
        // Service replies are posted to this callback on the main looper, so it must be set before
        // execute runs.
        setResponseCallback(callback);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getExtrasString(Intent intent) {
        String extrasString = "";
        if (intent == null) {
            Log.v(getTag(), "intent is null");
            return extrasString;
        }
        StringBuilder sb = new StringBuilder();
        try {
            BaseBundle bundle = intent.getExtras();
            if (bundle == null) {
                return sb.toString();
            }
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj == null)
                    continue;
                // For this key only, the raw value is parsed with DiscoveryData.fromJson and the
                // parsed object's string form is appended.
                if (key.equals("discoveryData")) {
                    try {
                        DiscoveryData data = DiscoveryData
                                .fromJson(obj.toString());
                        sb.append(key);
                        sb.append(": ");
                        sb.append(data);
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        Log.d(getTag(), "DiscoveryData.fromJson(" + obj.toString() + ") is failed",
                                e);
                        // If parsing fails, the key is skipped entirely, newline included, so no
                        // half-written line is left in the dump.
                        continue;
                    }
                } else {
                    sb.append(key);
                    sb.append(": ");
                    sb.append(obj.toString());
                }
                sb.append("\n");
            }
            extrasString = sb.toString();
        } catch (Exception e) {
            // Any other failure throws away the partial dump and returns the fixed failure text
            // instead.
            Log.w(TAG, "Message: " + e.getMessage());
            extrasString = "Intend dump failure";
        }
        return extrasString;
    }
}
