package com.samsung.android.authfw.client.sdk.operation;

import android.app.Activity;
import android.content.Context;

import com.sec.android.fido.uaf.message.protocol.UafMessage;

/**
 * The utility class that creates {@link Operation} instances.
 *
 */
public final class Operations {

    /**
    * Creates an Operation that is used to send UAF DISCOVER
    * request and expects an activity result from UAF client.
    *
    * @param parentActivity
    *            The activity which starts the Operation.
    */
    public static Operation newDiscover(Activity parentActivity) {
        // The result arrives in parentActivity's onActivityResult with the code from
        // setRequestCode, or 0 if none was set.
        return new Discover(parentActivity);
    }

    /**
    * Creates an Operation that is used to send UAF DISCOVER
    * request and expects response to be received via the callback.
    *
    * @param context
    *            The context which starts the Operation.
    * @param callback
    *            The callback which receives the result intent
    */
    public static Operation newDiscover(Context context, ResponseCallback callback) {
        // The callback runs on the main thread. A null Intent is passed if the client service
        // disconnects before responding.
        return new Discover(context, callback);
    }

    /**
    * Creates an Operation to responds the UAF operation result to the client.
    *
    * @param activity
    *            The activity which starts the Operation.
    * @param resultCode
    *            The <code>int</code> code which represents the result
    *            of UAF operation from the UAF client.
    * @param result
    *            The UAF message received from UAF client.
    * @see Operation#execute()
    */
    public static Operation newNotifyUafResult(Activity activity, int resultCode,
            UafMessage result){
        // Activity-mode variant; the instance has no response callback unless setResponseCallback
        // is called.
        return new NotifyUafResult(activity,resultCode, result);
    }

    /**
    * Creates an Operation to responds the UAF operation result to the client.
    *
    * @param context
    *            The context which starts the Operation.
    * @param resultCode
    *            The <code>int</code> code which represents the result
    *            of UAF operation from the UAF client.
    * @param result
    *            The UAF message received from UAF client.
    * @see Operation#execute()
    */
    public static Operation newNotifyUafResult(Context context, int resultCode,
            UafMessage result) {
        // Service-mode variant; this factory sets no callback, so set one with setResponseCallback
        // before execute if a response is expected.
        return new NotifyUafResult(context, resultCode, result);
    }

    /**
    * Creates an Operation that is used to send policy request
    * and expects an activity result from UAF client.
    *
    * <p>
    * (refer to {@link #newProcessUafOperation(Activity, UafMessage, String)} )
    * </p>
    *
    * @param parentActivity
    *            The activity which starts the Operation.
    * @param appRequest
    *            The get policy message ( {@link CheckPolicy} ).
    */
    public static Operation newCheckPolicy(Activity parentActivity, UafMessage appRequest) {
        // Only an activity-mode variant exists here; the result returns through parentActivity's
        // onActivityResult.
        return new CheckPolicy(parentActivity, appRequest);
    }

    /**
    * Creates an Operation that is used to send request to UAF client
    * and expects an activity result from UAF client.
    *
    * <p>
    * (refer to {@link #newNotifyUafResult(Activity, int, UafMessage)} )
    * </p>
    *
    * @param parentActivity
    *            The activity which starts the Operation.
    * @param uafRequest
    *            The UAF request received from relying party (RP) via endpoint.
    * @param channelBinding
    *			 The channel binding refers to application channel binding capturing the characteristics of the entity
    *			 with which the user is performing a transaction.
    */
    public static Operation newProcessUafOperation(Activity parentActivity, UafMessage uafRequest, String channelBinding) {
        // channelBinding is passed to the client as the channelBindings extra next to the request
        // message.
        return new ProcessUafOperation(parentActivity, uafRequest, channelBinding);
    }

    /**
    * Creates an Operation that is used to send request to UAF client
    * and expects response to be received via the callback.
    *
    * @param context
    *            The context which starts the Operation.
    * @param uafRequest
    *            The UAF request received from relying party (RP) via endpoint.
    * @param channelBinding
    *			 The channel binding refers to application channel binding capturing the characteristics of the entity
    *			 with which the user is performing a transaction.
    * @param callback
    *            The callback which receives the result intent
    */
    public static Operation newProcessUafOperation(Context context, UafMessage uafRequest,
            String channelBinding,
            ResponseCallback callback) {
        // The callback receives the client's result intent on the main thread, or null if the
        // client service disconnects first.
        return new ProcessUafOperation(context, uafRequest, channelBinding, callback);
    }

    private Operations() {
        // Throwing here keeps the class uninstantiable even through reflection.
        throw new AssertionError();
    }
}
