// Stand-in for the vendor analytics SDK's sender configuration (outside code, not on this machine):
// the fields that the property and setting log senders read.
package sender;

public class SenderConfig {
    public UserAgreement agreement;
    public String tid;
    public String uid;
    public int accountType;
}
