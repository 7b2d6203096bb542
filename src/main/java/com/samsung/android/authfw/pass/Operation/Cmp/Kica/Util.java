/*
 * Runs certificate exchanges with a CA over a TcpClient using a CertEnrollTask, CertRenewTask or
 * RevokeTask. Each do* method opens the connection, fetches the issuer certificate with
 * getIssuerCert, hands that certificate and the connection to the task, executes it, and closes
 * the connection in a finally block. For the enrol and renew tasks, a ResultCallback receives the
 * task's result map and passes its caPubs, signCert and kmCert entries to saveCertificate.
 * saveCertificate wraps a salt-derived random value and stores the signing certificate and private
 * key through BaseUtil. The most recently saved signing certificate stays in mCertificate for
 * getCertificate.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import android.content.Context;

import certificate.CertificateHolder;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import security.cert.GpkiCertificateFactory;
import certrequest.CertEnrollTask;
import certrequest.CertRenewTask;
import certrequest.RevokeTask;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.Crypto;
import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.logger.PSLog;
import app.crypto.cert.PkiRequestBuilder;
import app.protocol.ProtectedDataVerifier;
import app.protocol.ProtectionConfig;
import protocol.ResultCallback;
import app.protocol.TcpClient;
import app.protocol.WrappedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.bouncycastle.asn1.cmp.GenRepContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;

public class Util {
  private static final String TAG = "Util";

  private final Context mContext;
  private TcpClient conn;
  /**
   * mMagicCode, mUid and mCertificationToken are set only by the second constructor and read in
   * saveCertificate. With the first constructor they stay null, 0 and null.
   */
  private byte[] mMagicCode;
  private byte[] mCertificate;
  private int mUid;
  private CertificationToken mCertificationToken;
  /**
   * Only the first constructor replaces this default. The task callbacks pass it to
   * saveCertificate.
   */
  private String baseDir = "/sdcard/NPKI/";

  /**
   * Sets only the connection, context and baseDir; the uid, magic code and certification token
   * that saveCertificate reads keep their defaults.
   */
  public Util(Context context, TcpClient connection, String baseDir) {
    this.conn = connection;
    this.baseDir = baseDir;
    this.mContext = context;
  }

  public Util(Context context, TcpClient connection, int uid, byte[] magicCode, CertificationToken certificationToken) {
    this.conn = connection;
    this.mMagicCode = magicCode;
    this.mUid = uid;
    this.mContext = context;
    this.mCertificationToken = certificationToken;
  }

  /**
   * The issuer certificate is fetched after connect and before execute, because getIssuerCert
   * sends over the same connection and the task needs the certificate. The finally block closes
   * the connection whether the task succeeds or throws.
   */
  public void doInitialize(final ProtectionConfig ui) throws WrappedException, IOException {
    PSLog.v(TAG, "doInitialize");
    conn.connect();
    try {
      CertEnrollTask ic = new CertEnrollTask(0);
      ic.saveKeyPair = false;
      ic.session = ui;
      ic.issuerCert = getIssuerCert(ui);
      ic.saveKeyPair = false;
      ic.connection = conn;
      // This log call invokes getIssuerCert a second time, so this method makes two
      // issuer-certificate exchanges on the connection.
      PSLog.v(TAG, "=== getIssuerCert(userInfo): " + this.getIssuerCert(ui));
      ResultCallback saveAfterSuccess = new ResultCallback() {
        public void onSuccess(Object result) throws WrappedException {
          PSLog.v(TAG, "=== onSuccess ===");
          // The map must hold caPubs as byte[] and signCert and kmCert as CertificateHolder; any
          // other type fails with ClassCastException.
          Map resultMap = (Map) result;
          PSLog.v(TAG, "=== signCert : " + (CertificateHolder) resultMap.get("signCert"));
          try {
            PSLog.v(TAG, "=== userInfo.idn2 : " + ui.algorithm);
            saveCertificate(baseDir, ui, ((byte[]) resultMap.get("caPubs")),
                (CertificateHolder) resultMap.get("signCert"),
                (CertificateHolder) resultMap.get("kmCert"));
            PSLog.v(TAG, "=== userInfo.idn3 : " + ui.algorithm);
          } catch (IOException ex) {
            // onSuccess may only throw WrappedException, so the IOException from saveCertificate
            // is rethrown as one with the original set as cause.
            WrappedException wrappedException;
            wrappedException = new WrappedException(ex.getMessage());
            wrappedException.cause = ex;
            throw wrappedException;
          }
        }
      };
      ic.lifeCycleEventHandlers.add(saveAfterSuccess);
      PSLog.v(TAG, "before ic.execute()");
      ic.execute();
    } finally {
      conn.close();
    }
  }

  /**
   * Same sequence as doInitialize, but CertEnrollTask is built with 1 and nothing is logged.
   */
  public void doRecovery(final ProtectionConfig userInfo) throws WrappedException, IOException {
    conn.connect();
    try {
      CertEnrollTask ic = new CertEnrollTask(1);
      ic.saveKeyPair = false;
      ic.session = userInfo;
      ic.issuerCert = this.getIssuerCert(userInfo);
      ic.saveKeyPair = false;
      ic.connection = conn;
      ResultCallback saveAfterSuccess = new ResultCallback() {
        public void onSuccess(Object result) throws WrappedException {
          Map resultMap = (Map) result;
          try {
            saveCertificate(baseDir, userInfo, ((byte[]) resultMap.get("caPubs")),
                (CertificateHolder) resultMap.get("signCert"),
                (CertificateHolder) resultMap.get("kmCert"));
          } catch (IOException ex) {
            WrappedException wrappedException = new WrappedException(ex.getMessage());
            wrappedException.cause = ex;
            throw wrappedException;
          }
        }
      };
      ic.lifeCycleEventHandlers.add(saveAfterSuccess);
      ic.execute();
    } finally {
      conn.close();
    }
  }

  /**
   * The callback does nothing, so revocation never calls saveCertificate and mCertificate is left
   * unchanged.
   */
  public void doRevocation(final ProtectionConfig userInfo) throws WrappedException, IOException {
    conn.connect();
    try {
      RevokeTask ic = new RevokeTask(userInfo);
      ic.issuerCert = this.getIssuerCert(userInfo);
      ic.connection = conn;
      // Nothing to do after a successful revocation
      ResultCallback onSuccess = object -> { };
      ic.lifeCycleEventHandlers.add(onSuccess);
      ic.execute();
    } finally {
      conn.close();
    }
  }

  /**
   * Differs from the one-argument form only in setting reasonFlag from reasonCode before execute.
   */
  public void doRevocation(final ProtectionConfig userInfo, int reasonCode) throws WrappedException, IOException {
    conn.connect();
    try {
      RevokeTask ic = new RevokeTask(userInfo);
      ic.issuerCert = this.getIssuerCert(userInfo);
      ic.connection = conn;
      // The one-argument overload leaves reasonFlag at whatever RevokeTask sets by default.
      ic.reasonFlag = reasonCode;
      // Nothing to do after a successful revocation
      ResultCallback onSuccess = object -> { };
      ic.lifeCycleEventHandlers.add(onSuccess);
      ic.execute();
    } finally {
      conn.close();
    }
  }

  /**
   * Same save-on-success flow as doRecovery, but the task is a CertRenewTask built with 1.
   */
  public void doUpdate(final ProtectionConfig userInfo) throws WrappedException, IOException {
    conn.connect();
    try {
      CertRenewTask ic = new CertRenewTask(1);
      ic.saveKeyPair = false;
      ic.session = userInfo;
      ic.issuerCert = getIssuerCert(userInfo);
      ic.saveKeyPair = false;
      ic.connection = conn;
      ResultCallback saveAfterSuccess = new ResultCallback() {
        public void onSuccess(Object result) throws WrappedException {
          Map resultMap = (Map) result;
          try {
            saveCertificate(baseDir, userInfo, ((byte[]) resultMap.get("caPubs")),
                (CertificateHolder) resultMap.get("signCert"),
                (CertificateHolder) resultMap.get("kmCert"));
          } catch (IOException ex) {
            WrappedException wrappedException = new WrappedException(ex.getMessage());
            wrappedException.cause = ex;
            throw wrappedException;
          }
        }
      };
      ic.lifeCycleEventHandlers.add(saveAfterSuccess);
      ic.execute();
    } finally {
      conn.close();
    }
  }

  /**
   * Null until a task callback has run saveCertificate; after that it holds the encoded signing
   * certificate from the latest save.
   */
  public byte[] getCertificate() {
    return mCertificate;
  }

  /**
   * Does not connect itself; the caller must already have opened conn, as the do* methods do.
   * Sends a CMP general message (PKIBody type 21), verifies the signature on the protected
   * response, and requires a general response (type 22). The issuer certificate is built from the
   * value of the first InfoTypeAndValue in that response.
   */
  public CertificateHolder getIssuerCert(ProtectionConfig userInfo) throws WrappedException, IOException {
    ArrayList callbacks = new ArrayList();
    if (conn == null) {
      throw new IllegalStateException("Connection is not set");
    }
    PKIMessage request = PkiRequestBuilder.create(userInfo, 21).build(null);
    byte[] respMsg;
    try {
      respMsg = conn.sendAndReceive(request.getEncoded());
      ProtectedDataVerifier verifier = new ProtectedDataVerifier(userInfo);
      verifier.keyInfo = null;
      // The same request object goes to the verifier as authInfo before the response is parsed.
      verifier.authInfo = request;
      verifier.parse(respMsg);
      verifier.verifySignature();
      PKIBody taggedRespMsg = verifier.protectedInfo.getBody();
      // Any other body type throws IllegalStateException, which is not wrapped and reaches the
      // caller unchanged.
      if (taggedRespMsg.getType() != 22) {
        throw new IllegalStateException(
            "Illegal Response Code: TagNo = " + verifier.protectedInfo.getBody().getType());
      }
      GenRepContent certInfo = GenRepContent.getInstance(taggedRespMsg.getContent());
      CertificateHolder gpkiIssuerCert =
          new GpkiCertificateFactory(1).createCertificate(certInfo.toInfoTypeAndValueArray()[0].getInfoValue().toASN1Primitive().getEncoded());
      for (int i = 0; i < callbacks.size(); i++) {
        ((ResultCallback) callbacks.get(i)).onSuccess(gpkiIssuerCert);
      }
      return gpkiIssuerCert;
    } catch (IOException ex) {
      WrappedException wrappedException = new WrappedException(ex.getMessage());
      wrappedException.cause = ex;
      throw wrappedException;
    } catch (CertProcessingException ex2) {
      WrappedException wrappedException = new WrappedException(ex2.getMessage());
      wrappedException.cause = ex2;
      throw wrappedException;
    } catch (LocalizedException ex3) {
      WrappedException wrappedException = new WrappedException(ex3.getMessage());
      wrappedException.cause = ex3;
      throw wrappedException;
    }
  }

  /**
   * Requires info.key and info.salt to be set and mCertificationToken to be non-null. The baseDir
   * parameter is not read.
   */
  public void saveCertificate(String baseDir, ProtectionConfig info, byte[] ca, CertificateHolder signCert,
                                     CertificateHolder kmCert)
      throws IOException {
    PSLog.v(TAG, "getPrivateKey");
    // info.key must hold the private key.
    EncodableKey key = info.key.getEncodedKey();

    // The salt is wrapped under Crypto.CERT_RANDOM_KEY for mUid. A null or empty result aborts
    // with IllegalStateException before anything is stored.
    byte[] certRandom = Crypto.wrapNwData(info.salt, Crypto.CERT_RANDOM_KEY, mUid, mCertificationToken);

    if (certRandom == null || certRandom.length == 0) {
      PSLog.e(TAG, "random wrap fail");
      throw new IllegalStateException("random wrapping fail");
    }

    // mCertificate is updated before BaseUtil.saveCertificate runs, so it already holds the new
    // certificate even if that call throws IOException.
    mCertificate = signCert.getEncoded();

    BaseUtil.saveCertificate(mCertificate,
        key.getEncoded(), certRandom, ca, mCertificationToken.getVerificationType(), mMagicCode);
  }

}
