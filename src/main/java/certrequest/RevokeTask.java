package certrequest;

import java.io.IOException;
import java.util.HashMap;

import app.crypto.cert.PkiRequestBuilder;
import app.protocol.ProtectedDataVerifier;
import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;
import app.protocol.WrappedException;

import cmp.CertStatus;
import cmp.PkiRequest;
import cmp.SequenceParser;
import cmp.TaggedValue;

import exceptions.CipherException;
import exceptions.CmpException2;

import pki.CertificateHolder;

import tasks.AsyncTask2;

/**
 * Sends request code 11 with ReasonFlag and expects body tag 12 holding a sequence of CertStatus
 * entries.
 */
public final class RevokeTask extends AsyncTask2 {
   public TcpClient connection;
   public CertificateHolder issuerCert;
   /**
    * Default reason flag; callers may overwrite it before execute().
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
         if (connection == null) {
            throw new IllegalStateException("Connection is not set");
         }
         try {
            if (false) {
               throw (IOException) null;
            }
            if (false) {
               throw (CipherException) null;
            }
            HashMap params = new HashMap<>();
            params.put("ReasonFlag", new Integer(reasonFlag));
            PkiRequest request = PkiRequestBuilder.create(session, 11).build(params);
            byte[] response = connection.sendAndReceive(request.getEncoded());
            ProtectedDataVerifier verifier = new ProtectedDataVerifier(session);
            verifier.keyInfo = this.issuerCert;
            verifier.authInfo = request;
            verifier.parse(response);
            // Here the signature is verified before the tag is checked, the reverse of the
            // certificate tasks.
            verifier.verifySignature();
            TaggedValue body = verifier.protectedInfo.body;
            if (body.tagNo != 12) {
               throw new IllegalStateException("Invalid Response TagNo=" + verifier.protectedInfo.body.tagNo);
            }
            CertStatus[] statuses = SequenceParser.getInstance(body.content.getDERObject()).toArray();
            // Every entry must have b == 0; the first other value aborts with that entry's text.
            // An empty sequence counts as success.
            for (int i = 0; i < statuses.length; i++) {
               kotlinx.coroutines.internal.a_2 status = new kotlinx.coroutines.internal.a_2(statuses[i]);
               if (status.b != 0) {
                  throw new IllegalStateException(status.toString());
               }
            }
            // No confirmation follows; the result is null.
            deliverResult(null);
            return;
         } catch (IOException e) {
            // Checked failures are rethrown as WrappedException keeping the cause.
            WrappedException wrapped = new WrappedException(e.getMessage());
            wrapped.cause = e;
            throw wrapped;
         } catch (CipherException e) {
            WrappedException wrapped = new WrappedException(e.getMessage());
            wrapped.cause = e;
            throw wrapped;
         } catch (CmpException2 e) {
            WrappedException wrapped = new WrappedException(e.getMessage());
            wrapped.cause = e;
            throw wrapped;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
