/*
 * Runs a single renewal exchange. It builds request code 7 from the caller-set issuerCert and
 * keyBackup, expects a reply of PKIBody type 8, stores the one issued certificate and caPubs, and
 * delivers them. It then sends a KeyExchangeTask confirmation that carries session.provider as its
 * private key. connection, session and issuerCert must be set before execute().
 */
package certrequest;

import java.io.IOException;
import java.util.HashMap;

import app.crypto.cert.PkiRequestBuilder;
import app.protocol.ProtectedDataVerifier;
import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;
import app.protocol.WrappedException;

import certificate.CertificateHolder;

import com.d.a.a.exception.LocalizedException;
import com.quaberex.client.core.cmp.CertificateResponse;

import org.bouncycastle.asn1.cmp.PKIMessage;

import security.cert.GpkiCertificateFactory;

import tasks.CertificateTask;

public final class CertRenewTask extends CertificateTask {
   public TcpClient connection;
   public CertificateHolder issuerCert;
   public boolean keyBackup;
   public ProtectionConfig session;
   public CertificateHolder signCert;
   public byte[] caPubs;

   /**
    * The constructor argument goes straight to CertificateTask, while the other tasks always pass 1.
    */
   public CertRenewTask(int type) {
      super(type);
   }

   public final void execute() {
      try {
         ProtectionConfig session = this.session;
         // Fails before anything is built or sent when no connection is set.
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
            params.put("issuerCert", issuerCert);
            PKIMessage request = PkiRequestBuilder.create(session, 7).build(params);
            byte[] response = connection.sendAndReceive(request.getEncoded());
            ProtectedDataVerifier verifier = new ProtectedDataVerifier(session);
            verifier.keyInfo = issuerCert;
            verifier.authInfo = request;
            verifier.parse(response);
            // Only type 8 is accepted; the exception text carries the tag actually received.
            if (verifier.protectedInfo.getBody().getType() != 8) {
               throw new IllegalStateException("Invalid Response TagNo=" + verifier.protectedInfo.getBody().getType());
            }
            // session.key must be non-null here, since its encoded key is read with no check.
            CertificateResponse parser = new CertificateResponse(session.key.getEncodedKey(), null);
            parser.parseResponse(verifier.protectedInfo.getBody().getContent());
            // Verification runs after the content is parsed but before caPubs and signCert are
            // assigned, so a bad signature leaves both fields unchanged.
            verifier.verifySignature();
            caPubs = parser.getPayload();
            // Only the first result is used; any further entries are ignored.
            this.signCert = new GpkiCertificateFactory(1).createCertificate((byte[]) parser.getResults().get(0));
            HashMap results = new HashMap<>();
            results.put("signCert", this.signCert);
            // kmCert is always delivered as null, so the result map has the same three keys as the
            // enrollment task.
            results.put("kmCert", null);
            results.put("caPubs", caPubs);
            deliverResult(results);
            KeyExchangeTask confirmation = new KeyExchangeTask(session);
            confirmation.connection = connection;
            // The nonces are swapped so the confirmation answers this reply: its sender nonce
            // takes the reply's recipient nonce, and its recipient nonce takes the reply's sender
            // nonce.
            confirmation.senderNonce = verifier.protectedInfo.getHeader().getRecipNonce().getOctets();
            confirmation.recipNonce = verifier.protectedInfo.getHeader().getSenderNonce().getOctets();
            // Unlike the enrollment paths, this confirmation carries the session's provider as
            // PrivateKey; sessionKey stays null and is left out of the map.
            confirmation.privateKey = session.provider;
            confirmation.execute();
            return;
         } catch (IOException e) {
            // Only IOException and LocalizedException are wrapped, with the message and the
            // original as cause; other throwables reach sneakyThrow unchanged.
            WrappedException wrapped = new WrappedException(e.getMessage());
            wrapped.cause = e;
            throw wrapped;
         } catch (LocalizedException e) {
            WrappedException wrapped = new WrappedException(e.getMessage());
            wrapped.cause = e;
            throw wrapped;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Rethrows any Throwable, checked or not, without a throws clause, because the cast to T is
    * unchecked and erased.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
