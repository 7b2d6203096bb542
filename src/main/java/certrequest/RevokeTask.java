/*
 * Sends one revocation request, code 11, carrying reasonFlag, and verifies the signed reply. The
 * reply must have PKIBody type 12, and the task fails on the first status entry that does not
 * report success. On success deliverResult receives null. issuerCert is used only by the verifier
 * and is not put into the request.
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
import com.quaberex.client.core.cmp.PkiStatusInfo;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevRepContent;

import tasks.CertificateTask;

public final class RevokeTask extends CertificateTask {
   public TcpClient connection;
   public CertificateHolder issuerCert;
   /**
    * Defaults to 64 unless the caller changes it before execute; it is boxed into the map as an
    * Integer.
    */
   public int reasonFlag = 64;
   public final ProtectionConfig session;

   public RevokeTask(ProtectionConfig session) {
      super(1);
      this.session = session;
   }

   public final void execute() {
      try {
         ProtectionConfig session = this.session;
         // Nothing is built or sent without a connection.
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
            params.put("ReasonFlag", new Integer(reasonFlag));
            PKIMessage request = PkiRequestBuilder.create(session, 11).build(params);
            byte[] response = connection.sendAndReceive(request.getEncoded());
            ProtectedDataVerifier verifier = new ProtectedDataVerifier(session);
            verifier.keyInfo = this.issuerCert;
            verifier.authInfo = request;
            verifier.parse(response);
            // Here the signature is verified before the body type is checked, so a reply with a
            // bad signature fails before its type or content is examined.
            verifier.verifySignature();
            PKIBody body = verifier.protectedInfo.getBody();
            if (body.getType() != 12) {
               throw new IllegalStateException("Invalid Response TagNo=" + verifier.protectedInfo.getBody().getType());
            }
            // The body content is read as a RevRepContent, and its status array is what the loop
            // below checks.
            PKIStatusInfo[] statuses = RevRepContent.getInstance(body.getContent()).getStatus();
            // Every entry must have status 0; the first other value aborts with that entry's text.
            // An empty sequence counts as success.
            for (int i = 0; i < statuses.length; i++) {
               new PkiStatusInfo(statuses[i]).throwIfFailed();
            }
            deliverResult(null);
            return;
         } catch (IOException e) {
            // IOException and LocalizedException are wrapped with their message and cause; other
            // throwables pass through unchanged.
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
