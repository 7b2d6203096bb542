/*
 * Static entry points that each build one operation object and call start() on it. No state is
 * kept here, so every call is an independent operation, known to the caller only by its
 * requestCode and listener. Most flows come in pairs. A prepareFor* call returns a challenge and
 * an encrypted prepare token through onPrepareFinished, and the matching call takes a token back
 * as encPrepareToken.
 */
package com.samsung.android.authfw.pass.authentication.pass;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;

public class PassOperations {
    /**
     * Register also takes flags, an instance id and extra data; prepareForRegister is its prepare
     * step.
     */
    public static void register(int requestCode, int flags, String instanceId, byte[] extraData, IAuthenticateListener passListener) {
        new Register(requestCode, flags, instanceId, extraData, passListener).start();
    }

    public static void prepareForRegister(int requestCode, int verificationType, IAuthenticateListener passListener) {
        new PrepareRegister(requestCode, verificationType, passListener).start();
    }

    /**
     * Deregister takes no prepare token; it requests its own UAF request inside the operation.
     */
    public static void deregister(int requestCode, int verificationType, IAuthenticateListener passListener) {
        new Deregister(requestCode, verificationType, passListener).start();
    }

    /**
     * Without an event id PrepareAuthenticate starts at event 7, the doTransaction code. The
     * overload below stores the event id and starts at 8, the doUafRequest code.
     */
    public static void prepareForAuthenticate(int requestCode, int verificationType, IAuthenticateListener passListener) {
        new PrepareAuthenticate(requestCode, verificationType, passListener).start();
    }

    public static void prepareForAuthenticate(int requestCode, String requiredEvent, int verificationType, IAuthenticateListener passListener) {
        new PrepareAuthenticate(requestCode, requiredEvent, verificationType, passListener).start();
    }

    public static void authenticate(int requestCode, int verificationType, String encPrepareToken, byte[] extraData, IAuthenticateListener passListener) {
        // The final false selects the non-mDL path; mdlAuthenticate passes true.
        new Authenticate(requestCode, verificationType, encPrepareToken, extraData, passListener, false).start();
    }

    public static void prepareForMdlAuthenticate(int requestCode, int verificationType, IAuthenticateListener passListener) {
        // The true flag becomes PrepareOperation's isMdl, which is passed to challenge generation.
        new PrepareAuthenticate(requestCode, verificationType, passListener, true).start();
    }

    public static void mdlAuthenticate(int requestCode, int verificationType, String encPrepareToken, byte[] extraData, IAuthenticateListener passListener) {
        new Authenticate(requestCode, verificationType, encPrepareToken, extraData, passListener, true).start();
    }

    public static void prepareForWebAuthenticate(int requestCode, String requiredEvent, int verificationType, IAuthenticateListener passListener) {
        // The web authenticate, bind, unbind and simple log-in flows all take a required event id
        // for the prepare step and a PartnerInfo for the second step.
        new PrepareWebAuthenticate(requestCode, requiredEvent, verificationType, passListener).start();
    }

    public static void webAuthenticate(int requestCode, WebAuthOperation.PartnerInfo partnerInfo, int verificationType, String encPrepareToken, byte[] extraData, IAuthenticateListener passListener) {
        new WebAuthenticate(requestCode, partnerInfo, verificationType, encPrepareToken, extraData, passListener).start();
    }

    public static void prepareForWebBind(int requestCode, String requiredEvent, int verificationType, IAuthenticateListener passListener) {
        new PrepareWebBind(requestCode, requiredEvent, verificationType, passListener).start();
    }

    public static void webBind(int requestCode, WebAuthOperation.PartnerInfo partnerInfo, int verificationType, String encPrepareToken, byte[] extraData, IAuthenticateListener passListener) {
        new WebBind(requestCode, partnerInfo, verificationType, encPrepareToken, extraData, passListener).start();
    }

    public static void prepareForWebUnbind(int requestCode, String requiredEvent, int verificationType, IAuthenticateListener passListener) {
        new PrepareWebUnbind(requestCode, requiredEvent, verificationType, passListener).start();
    }

    public static void webUnbind(int requestCode, WebAuthOperation.PartnerInfo partnerInfo, int verificationType, String encPrepareToken, byte[] extraData, IAuthenticateListener passListener) {
        new WebUnbind(requestCode, partnerInfo, verificationType, encPrepareToken, extraData, passListener).start();
    }

    public static void prepareForSimpleLogIn(int requestCode, String requiredEvent, int verificationType, IAuthenticateListener passListener) {
        new PrepareSimpleLogIn(requestCode, requiredEvent, verificationType, passListener).start();
    }

    public static void simpleLogIn(int requestCode, WebAuthOperation.PartnerInfo partnerInfo, int verificationType, String encPrepareToken, byte[] extraData, IAuthenticateListener passListener) {
        new SimpleLogIn(requestCode, partnerInfo, verificationType, encPrepareToken, extraData, passListener).start();
    }
}
