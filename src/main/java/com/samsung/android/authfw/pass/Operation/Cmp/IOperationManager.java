/*
 * Builds certificate operations, each bound to a request code and a listener that receives its
 * result. OperationManagerFactory chooses the implementation. In ErrorOperationManager, nothing
 * reaches the listener until the returned Operation is run, for example through execute.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

public interface IOperationManager {
    public Operation IssueCertificate(int requestCode, ICertificateListener listener, String appGroupID, String appHash, String svcUserID, String authType, byte[] certificate, int scheme, String additionalData);
    public Operation ReissueCertificate(int requestCode, ICertificateListener listener, String appID, String caToken, String accountKey, String authType, byte[] supplementay1, int scheme, String caType);
    public Operation RevokeCertificate(int requestCode, ICertificateListener listener, byte[] certificate, int mode, String svcID, byte[] svcVC, int reasonCode, String caType);
    public Operation UpdateCertificate(int requestCode, ICertificateListener listener, String svcID, byte[] certificate, String oldTK, byte[] oldTC, int mode, String additionalData);
    public Operation OcspVerify(int requestCode, ICertificateListener passListener, byte[] certificate, String appHash, String hashfidoSignSig);
}
