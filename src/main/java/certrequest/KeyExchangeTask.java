/*
 * Sends a single confirmation message, request code 19, built from two nonces and optional key
 * material, and ignores whatever the server answers. The issuing tasks create it with the session,
 * copy over their connection and the swapped nonces, and call execute() once their certificates
 * are delivered.
 */
package certrequest;

import java.io.IOException;
import java.util.HashMap;

import app.crypto.cert.PkiRequestBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;
import app.protocol.WrappedException;

import com.d.a.a.cert.EncodableKey;

import org.bouncycastle.asn1.cmp.PKIMessage;

import tasks.CertificateTask;

public final class KeyExchangeTask extends CertificateTask {
   public TcpClient connection;
   public final ProtectionConfig session;
   public byte[] sessionKey;
   public EncodableKey privateKey;
   public byte[] recipNonce;
   public byte[] senderNonce;

   public KeyExchangeTask(ProtectionConfig session) {
      super(1);
      this.session = session;
   }

   public final void execute() {
      try {
         if (connection == null) {
            throw new IllegalStateException("Connection is not set");
         }
         HashMap params = new HashMap<>();
         // SessionKey and PrivateKey are added only when set, so a null field omits the entry
         // rather than mapping it to null.
         byte[] sessionKey = this.sessionKey;
         if (sessionKey != null) {
            params.put("SessionKey", sessionKey);
         }
         EncodableKey privateKey = this.privateKey;
         if (privateKey != null) {
            params.put("PrivateKey", privateKey);
         }
         // Both nonces are always put, even when null, since HashMap accepts null values.
         params.put("SenderNonce", senderNonce);
         params.put("RecipNonce", recipNonce);
         PKIMessage confirmation = PkiRequestBuilder.create(session, 19).build(params);
         try {
            if (false) {
               throw (IOException) null;
            }
            byte[] encoded = confirmation.getEncoded();
            // The reply bytes are discarded; only a thrown IOException marks failure, and it is
            // wrapped below.
            connection.sendAndReceive(encoded);
         } catch (IOException e) {
            WrappedException wrapped = new WrappedException(e.getMessage());
            wrapped.cause = e;
            throw wrapped;
         }
         // Completion is signaled with a null result.
         deliverResult(null);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
