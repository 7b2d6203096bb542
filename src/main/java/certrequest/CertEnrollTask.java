/*
 * Runs one certificate-issuance exchange over a TcpClient and then sends a follow-up confirmation
 * through KeyExchangeTask. The caller sets connection, session, issuerCert and keyBackup before
 * execute(). The type field chooses between two request kinds, 0 and any other value, which differ
 * in the request code, the expected response tag and the parser used. Each path builds a
 * PKIMessage from a parameter map, sends it, then verifies and parses the reply. It stores the
 * issued certificates in signCert, kmCert and caPubs and passes them to deliverResult before the
 * confirmation goes out.
 */
package certrequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.crypto.cert.PkiRequestBuilder;
import app.protocol.ProtectedDataVerifier;
import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;
import app.protocol.WrappedException;

import certificate.CertificateHolder;

import com.d.a.a.cert.EncodableKey;
import com.d.a.a.cert.PublicKeyInfo;
import com.d.a.a.exception.LocalizedException;
import com.quaberex.client.core.cmp.CertRequestResponse;
import com.quaberex.client.core.cmp.CertificateResponse;

import org.bouncycastle.asn1.cmp.PKIMessage;

import security.cert.GpkiCertificateFactory;

import tasks.CertificateTask;

public final class CertEnrollTask extends CertificateTask {
   public TcpClient connection;
   public CertificateHolder issuerCert;
   /**
    * Sent to the request builder as the string "true" or "false".
    */
   public boolean keyBackup;
   public ProtectionConfig session;
   /**
    * Filled only when the reply carries a second certificate; otherwise it keeps its current
    * value, which is null on a fresh task.
    */
   public CertificateHolder kmCert;
   public CertificateHolder signCert;
   /**
    * Raw bytes from the parser's getPayload, delivered under "caPubs" without further decoding.
    */
   public byte[] caPubs;
   /**
    * Fixed at construction; 0 selects requestSignedCertificates, and every other value selects the
    * inline path in execute.
    */
   public final int type;

   public CertEnrollTask(int type) {
      super(1);
      this.type = type;
   }

   /**
    * Path for type 0: request code 0 must be answered by PKIBody type 1, and the reply is read
    * with CertificateResponse. Unlike the other path, a null session key is allowed here and is
    * passed on as a null private key.
    */
   private void requestSignedCertificates() {
      try {
         ProtectionConfig session = this.session;
         // Checked before any message is built, so a missing connection fails with
         // IllegalStateException and nothing is sent.
         if (this.connection == null) {
            throw new IllegalStateException("Connection is not set");
         }
         try {
            if (false) {
               throw (IOException) null;
            }
            if (false) {
               throw (LocalizedException) null;
            }
            HashMap params = new HashMap<>();
            params.put("issuerCert", this.issuerCert);
            params.put("keyGenPosition", "0");
            params.put("keyBackup", Boolean.toString(keyBackup));
            // The map keys are the names handed to PkiRequestBuilder; issuerCert goes in as the
            // holder object, while the flags go in as strings.
            PKIMessage request = PkiRequestBuilder.create(session, 0).build(params);
            byte[] response = this.connection.sendAndReceive(request.getEncoded());
            ProtectedDataVerifier verifier = new ProtectedDataVerifier(session);
            verifier.keyInfo = this.issuerCert;
            // The issuer certificate and the original request are both set on the verifier before
            // parse is called.
            verifier.authInfo = request;
            verifier.parse(response);
            // Rejects any reply whose body is not the type paired with request code 0; the
            // exception text carries the tag actually received.
            if (verifier.protectedInfo.getBody().getType() != 1) {
               throw new IllegalStateException("Invalid Response TagNo=" + verifier.protectedInfo.getBody().getType());
            }
            PublicKeyInfo key = session.key;
            EncodableKey privateKey = key != null ? key.getEncodedKey() : null;
            CertificateResponse parser = new CertificateResponse(privateKey, null);
            // The content is parsed before verifySignature runs, so a reply with a bad signature
            // still gets parsed but throws before any certificate is stored or delivered.
            parser.parseResponse(verifier.protectedInfo.getBody().getContent());
            verifier.verifySignature();
            // The first result is the signing certificate, and at least one result is assumed to
            // be present. For example, two results give signCert from index 0 and kmCert from
            // index 1.
            signCert = new GpkiCertificateFactory(1).createCertificate((byte[]) parser.getResults().get(0));
            if (parser.getResults().size() > 1) {
               kmCert = new GpkiCertificateFactory(1).createCertificate((byte[]) parser.getResults().get(1));
            }
            caPubs = parser.getPayload();
            HashMap results = new HashMap<>();
            results.put("signCert", signCert);
            results.put("kmCert", kmCert);
            results.put("caPubs", caPubs);
            // Results are delivered before the confirmation is sent, so a failure in the
            // confirmation exchange is thrown after the caller already has the certificates.
            deliverResult(results);
            KeyExchangeTask confirmation = new KeyExchangeTask(session);
            confirmation.connection = this.connection;
            // The nonces are swapped: the confirmation's sender nonce is the reply's recipient
            // nonce, and its recipient nonce is the reply's sender nonce, tying it to the exact
            // reply just verified.
            confirmation.senderNonce = verifier.protectedInfo.getHeader().getRecipNonce().getOctets();
            confirmation.recipNonce = verifier.protectedInfo.getHeader().getSenderNonce().getOctets();
            // No session key is attached, so KeyExchangeTask leaves the SessionKey entry out of
            // its map.
            confirmation.sessionKey = null;
            confirmation.execute();
            return;
         } catch (IOException e) {
            // IOException and LocalizedException are wrapped in WrappedException, which carries
            // the message and the original as cause; IllegalStateException and other throwables
            // pass through unchanged.
            WrappedException wrapped = new WrappedException(e.getMessage());
            wrapped.cause = e;
            throw wrapped;
         } catch (LocalizedException e) {
            WrappedException wrapped = new WrappedException(e.getMessage());
            wrapped.cause = e;
            throw wrapped;
         }
      } catch (Throwable thrown) {
         // Rethrows whatever escaped, checked or not, without declaring it on the method.
         throw sneakyThrow(thrown);
      }
   }

   public final void execute() {
      try {
         // Example: new CertEnrollTask(0) runs requestSignedCertificates, while new
         // CertEnrollTask(9), or any other nonzero type, runs the block below.
         switch (this.type) {
            case 0:
               this.requestSignedCertificates();
               return;
            default:
               {
                  // Path for every nonzero type: request code 9 must be answered by PKIBody type
                  // 10, and the reply is read with CertRequestResponse.
                  ProtectionConfig session = this.session;
                  if (connection == null) {
                     throw new IllegalStateException("Connection is not set");
                  }
                  try {
                     if (false) {
                        throw (IOException) null;
                     }
                     if (false) {
                        throw (LocalizedException) null;
                     }
                     HashMap params = new HashMap<>();
                     params.put("keyGenPosition", "0");
                     params.put("keyBackup", Boolean.toString(keyBackup));
                     params.put("issuerCert", this.issuerCert);
                     PKIMessage request = PkiRequestBuilder.create(session, 9).build(params);
                     byte[] response = connection.sendAndReceive(request.getEncoded());
                     ProtectedDataVerifier verifier = new ProtectedDataVerifier(session);
                     verifier.keyInfo = this.issuerCert;
                     verifier.authInfo = request;
                     verifier.parse(response);
                     if (verifier.protectedInfo.getBody().getType() != 10) {
                        throw new IllegalStateException("Invalid Response TagNo=" + verifier.protectedInfo.getBody().getType());
                     }
                     // session.key is dereferenced without a null check, so this path needs a
                     // session key to be set; a null key ends in NullPointerException.
                     EncodableKey privateKey = session.key.getEncodedKey();
                     CertRequestResponse parser = new CertRequestResponse(privateKey, null);
                     parser.parseResponse(verifier.protectedInfo.getBody().getContent());
                     verifier.verifySignature();
                     // caPubs is read before the certificates here, the reverse of the type-0
                     // path; both paths store the same three values.
                     caPubs = parser.getPayload();
                     signCert = new GpkiCertificateFactory(1).createCertificate((byte[]) parser.getResults().get(0));
                     if (parser.getResults().size() > 1) {
                        kmCert = new GpkiCertificateFactory(1).createCertificate((byte[]) parser.getResults().get(1));
                     }
                     HashMap results = new HashMap<>();
                     results.put("signCert", signCert);
                     results.put("kmCert", kmCert);
                     results.put("caPubs", caPubs);
                     deliverResult(results);
                     KeyExchangeTask confirmation = new KeyExchangeTask(session);
                     confirmation.connection = connection;
                     confirmation.senderNonce = verifier.protectedInfo.getHeader().getRecipNonce().getOctets();
                     confirmation.recipNonce = verifier.protectedInfo.getHeader().getSenderNonce().getOctets();
                     confirmation.sessionKey = null;
                     confirmation.execute();
                     return;
                  } catch (IOException e) {
                     WrappedException wrapped = new WrappedException(e.getMessage());
                     wrapped.cause = e;
                     throw wrapped;
                  } catch (LocalizedException e) {
                     WrappedException wrapped = new WrappedException(e.getMessage());
                     wrapped.cause = e;
                     throw wrapped;
                  }
               }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The unchecked cast to T is erased at runtime, so any Throwable, checked ones included, is
    * rethrown as it is. The RuntimeException return type only lets callers write throw
    * sneakyThrow(...) so the compiler sees the branch end.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
