// Stand-in for the vendor analytics SDK's user agreement (outside code, not on this machine): whether
// the user agreed to sending diagnostic logs.
package sender;

public interface UserAgreement {
    boolean isAgreed();
}
