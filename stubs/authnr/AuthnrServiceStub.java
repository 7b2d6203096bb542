// Stand-in for the service side of the platform's authenticator binder (see IAuthnrService). Nothing here
// serves it; TrustedAppClient only reads state, which stays 0.
package authnr;

public abstract class AuthnrServiceStub {
    public static int state;
}
