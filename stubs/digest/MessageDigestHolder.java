// Stand-in for the vendor analytics SDK's configuration holder (outside code, not on this machine):
// CommonUtils keeps a field of it and nothing reads it, so it has no members.
package digest;

public class MessageDigestHolder {
}
