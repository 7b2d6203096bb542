/*
 * Asks the device integrity service for a signed status bound to a fresh random nonce, and accepts
 * it only after checking it as a three-part JWS. fetchVerifiedStatus runs its checks in a fixed
 * order: header version, payload fields, then the certificate chain up to the root CA bundled in
 * the app assets. After that come the PS256 signature under the key of the certificate at index 1,
 * the nonce echo, and the device serial read from a system property. A null status short-circuits
 * to DeviceIntegrityStatus.none(). Failed checks throw IcccException, and the returned status
 * holds copies of the result, message and chain strings.
 */
package iccc;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import androidx.room.DeviceIntegrityStatus;

import com.samsung.android.knox.tima.iccc.SemIntegrityControlCheckCenterServiceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Strings;

public final class IcccResponseVerifier {
   /**
    * Used only to open the bundled root CA certificate from the app assets.
    */
   public final Context context;

   public IcccResponseVerifier(Context context) {
      this.context = context;
   }

   /**
    * Emits two lowercase hex digits per byte, negative bytes included, since %02x formats a Byte
    * as its unsigned value. For example, {0x0a, (byte) 0xff} gives "0aff", and the 32-byte nonce
    * becomes 64 characters.
    */
   public static String toHex(byte[] bytes) {
      StringBuilder builder = new StringBuilder();
      int length = bytes.length;

      for(int i = 0; i < length; ++i) {
         builder.append(String.format("%02x", bytes[i]));
      }

      return builder.toString();
   }

   public final DeviceIntegrityStatus fetchVerifiedStatus() throws IcccException, RemoteException {
      try {
         SemIntegrityControlCheckCenterServiceManager manager = new SemIntegrityControlCheckCenterServiceManager();
         File randomSource = new File("/dev/urandom");
         byte[] randomBytes = new byte[32];
         String nonce;
         nonceGeneration: {
            try {
               FileInputStream stream = new FileInputStream(randomSource);
               // A short read is rejected rather than padded, so the nonce always holds 32 full
               // random bytes.
               if (stream.read(randomBytes) != 32) {
                  throw new IcccException("Failure to generate a random nonce.");
               }
               stream.close();
               nonce = toHex(randomBytes);
               break nonceGeneration;
            } catch (FileNotFoundException e) {
               // I/O failures are printed and then fall through to the same IcccException as a
               // short read; the IcccException thrown inside the try is not caught here and
               // propagates directly.
               e.printStackTrace();
            } catch (IOException e) {
               e.printStackTrace();
            }
            throw new IcccException("Failure to generate a random nonce.");
         }

         // Status kind 2 is requested here, and the payload's componentType must later equal the
         // same 2.
         String deviceStatus = manager.getDeviceStatus(2, nonce);
         if (deviceStatus == null) {
            // A null status is not treated as an error; DeviceIntegrityStatus.none() is returned
            // without any verification.
            return DeviceIntegrityStatus.none();
         }

         // The dot is escaped because split takes a regex. split also drops trailing empty
         // strings, so "a.b." yields two parts and is rejected.
         String[] parts = deviceStatus.split("\\.");
         if (parts.length != 3) {
            throw new IcccException("Invalid JWS in ICCC response.");
         }
         String encodedHeader = parts[0];
         String encodedPayload = parts[1];
         String encodedSignature = parts[2];
         // Flag 8 is Base64.URL_SAFE, the alphabet with '-' and '_' that JWS segments use.
         String header = new String(Base64.decode(encodedHeader.getBytes(), 8));
         String version;
         String algorithm;
         try {
            JSONObject headerJson = new JSONObject(header);
            version = headerJson.getString("version");
            // alg is only read here; it is checked against PS256 after the chain has been
            // validated.
            algorithm = headerJson.getString("alg");
         } catch (JSONException e) {
            e.printStackTrace();
            throw new IcccException("Invalid Header JSON in ICCC response.", e);
         }
         // Only version "1.0" is accepted; a missing version key has already failed as invalid
         // header JSON.
         if (!version.equals("1.0")) {
            throw new IcccException("Unsupported Version: ".concat(version));
         }

         String payload = new String(Base64.decode(encodedPayload.getBytes(), 8));
         String deviceId;
         String responseNonce;
         int result;
         String resultMessage;
         ArrayList<String> certChain;
         int componentType;
         try {
            // Every listed key must be present with the right type, since the get methods throw
            // JSONException, which becomes an IcccException; for example, a missing resultMessage
            // rejects the whole response.
            JSONObject payloadJson = new JSONObject(payload);
            JSONArray certChainJson = payloadJson.getJSONArray("certChain");
            certChain = new ArrayList<>();
            for (int i = 0; i < certChainJson.length(); i++) {
               certChain.add(certChainJson.getString(i));
            }
            componentType = payloadJson.getInt("componentType");
            deviceId = payloadJson.getString("deviceId");
            responseNonce = payloadJson.getString("nonce");
            result = payloadJson.getInt("result");
            resultMessage = payloadJson.getString("resultMessage");
         } catch (JSONException e) {
            e.printStackTrace();
            throw new IcccException("Invalid JSON in ICCC response.", e);
         }

         ArrayList<X509Certificate> certificates = new ArrayList<>();
         try {
            for (String encodedCertificate : certChain) {
               // Null entries are skipped; every other entry is URL-safe Base64 of one DER
               // certificate.
               if (encodedCertificate != null) {
                  byte[] der = Base64.decode(encodedCertificate.getBytes(), 8);
                  certificates.add((X509Certificate) CertificateFactory.getInstance("X.509")
                          .generateCertificate(new ByteArrayInputStream(der)));
               }
            }
         } catch (CertificateException e) {
            e.printStackTrace();
            throw new IcccException("Invalid Certificate Chain in ICCC response.", e);
         }
         // An array with no usable entries is rejected before any chain or signature work.
         if (certificates.size() == 0) {
            throw new IcccException("Invalid Certificate Chain in ICCC response.");
         }

         // The last certificate is the target; the chain must lead to the bundled root CA.
         chainCheck: {
            // The chain block runs only for two or more certificates. Example: with [A, B, C], C
            // is the target, and A and B go into the store for path building.
            if (certificates.size() >= 2) {
               X509Certificate targetCertificate = certificates.get(certificates.size() - 1);
               List<X509Certificate> otherCertificates = certificates.subList(0, certificates.size() - 1);
               X509Certificate rootCertificate;
               try {
                  InputStream stream = this.context.getAssets().open("SamsungRootCA.crt");
                  // The whole asset is read in one call sized by available(). A load failure
                  // leaves rootCertificate null, which falls through to the invalid-chain
                  // exception.
                  byte[] rootBytes = new byte[stream.available()];
                  stream.read(rootBytes);
                  rootCertificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                          .generateCertificate(new ByteArrayInputStream(rootBytes));
               } catch (IOException e) {
                  e.printStackTrace();
                  rootCertificate = null;
               } catch (CertificateException e) {
                  e.printStackTrace();
                  rootCertificate = null;
               }

               rootCheck: {
                  if (rootCertificate != null) {
                     try {
                        try {
                           // The bundled root must verify under its own public key; a failed
                           // self-check also ends in the invalid-chain exception.
                           rootCertificate.verify(rootCertificate.getPublicKey());
                        } catch (SignatureException e) {
                           e.printStackTrace();
                           break rootCheck;
                        } catch (InvalidKeyException e) {
                           e.printStackTrace();
                           break rootCheck;
                        }
                        X509CertSelector selector = new X509CertSelector();
                        selector.setCertificate(targetCertificate);
                        HashSet<TrustAnchor> anchors = new HashSet<>();
                        anchors.add(new TrustAnchor(rootCertificate, null));
                        PKIXParameters parameters = new PKIXBuilderParameters(anchors, selector);
                        // Revocation checking is off, so path building needs no CRL or OCSP
                        // access.
                        parameters.setRevocationEnabled(false);
                        // Adding through the subList also inserts into certificates itself, so [A,
                        // B, C] becomes [A, B, C, C]. The certificate at index 1 stays the same,
                        // which the later path and signature checks read.
                        otherCertificates.add(targetCertificate);
                        ArrayList<X509Certificate> storeCertificates = new ArrayList<>();
                        for (X509Certificate certificate : otherCertificates) {
                           storeCertificates.add(certificate);
                        }
                        // The store therefore lists the target twice; the selector makes it the
                        // end of the built path.
                        storeCertificates.add(targetCertificate);
                        // The "BC" provider must be registered; otherwise NoSuchProviderException
                        // ends the check as an invalid chain.
                        parameters.addCertStore(CertStore.getInstance("Collection",
                                new CollectionCertStoreParameters(storeCertificates), "BC"));
                        // build() throws on any path failure, and the certificate at index 1,
                        // whose key checks the signature, must lie on the built path.
                        CertPath path = CertPathBuilder.getInstance("PKIX", "BC").build(parameters).getCertPath();
                        if (!path.getCertificates().contains(certificates.get(1))) {
                           break rootCheck;
                        }
                        // Leaving chainCheck here is the only route past the throw below for a
                        // multi-certificate chain.
                        break chainCheck;
                     } catch (CertPathBuilderException e) {
                        e.printStackTrace();
                     } catch (CertificateException e) {
                        e.printStackTrace();
                     } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                     } catch (NoSuchProviderException e) {
                        e.printStackTrace();
                     } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                     }
                  }
               }
               // Reached on every failure inside the block, whether it was caught and printed or
               // broken out of.
               throw new IcccException("Invalid Certificate Chain in ICCC response.");
            }
         }

         // The signature key comes from the certificate at index 1, not from the target at the end
         // of the list.
         RSAPublicKey publicKey = (RSAPublicKey) certificates.get(1).getPublicKey();
         // The signed bytes are the still-encoded header and payload joined by a dot, as JWS
         // defines, not the decoded JSON.
         String signedContent = encodedHeader + "." + encodedPayload;
         byte[] signature = Base64.decode(encodedSignature.getBytes(), 8);
         // Only PS256 is accepted, and this check runs after the chain, so an unsupported
         // algorithm is reported only once the chain has passed.
         if (!"PS256".equals(algorithm)) {
            throw new IcccException(Strings.concat("Unsupported Signature Algorithm: ", algorithm));
         }
         signatureCheck: {
            try {
               // An installed provider must offer SHA256withRSA/PSS, or NoSuchAlgorithmException
               // is printed and the response is rejected as badly signed. A false result from
               // verify also lands on the throw.
               Signature verifier = Signature.getInstance("SHA256withRSA/PSS");
               verifier.initVerify(publicKey);
               verifier.update(signedContent.getBytes());
               if (verifier.verify(signature)) {
                  break signatureCheck;
               }
            } catch (SignatureException e) {
               e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
               e.printStackTrace();
            } catch (InvalidKeyException e) {
               e.printStackTrace();
            }
            throw new IcccException("Invalid ICCC response signature.");
         }

         // The echoed nonce must equal the hex string generated above exactly, so letter case
         // matters too.
         if (responseNonce == null || !nonce.equals(responseNonce)) {
            throw new IcccException("Wrong Nonce in ICCC response.");
         }

         String serial;
         serialRead: {
            try {
               Process process = new ProcessBuilder("/system/bin/getprop", "ro.boot.ap_serial").start();
               // The process is awaited before reading, and only the bytes available at that
               // moment are read, in one call.
               process.waitFor();
               InputStream inputStream = process.getInputStream();
               byte[] output = new byte[inputStream.available()];
               inputStream.read(output);
               // Newlines are removed. An empty output gives an empty serial, which fails
               // Long.decode and ends as a wrong device id.
               serial = new String(output).replace("\n", "");
               break serialRead;
            } catch (IOException e) {
               e.printStackTrace();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            throw new IcccException("Failure to read device id.");
         }

         deviceIdCheck: {
            if (serial != null && deviceId != null) {
               long localId;
               long reportedId;
               try {
                  // Long.decode accepts decimal, 0x or # hex, and leading-zero octal, so the two
                  // ids compare by value: "0x1A2B" and "6699" match, while "010" reads as 8.
                  localId = Long.decode(serial);
                  reportedId = Long.decode(deviceId);
               } catch (NumberFormatException e) {
                  e.printStackTrace();
                  break deviceIdCheck;
               }
               if (localId == reportedId) {
                  // The component type is checked only after the ids match.
                  if (2 != componentType) {
                     throw new IcccException("Wrong Component Type in ICCC response.");
                  }
                  // The returned status gets fresh copies of the result message and of each chain
                  // string; header data and the device id are not kept.
                  DeviceIntegrityStatus status = new DeviceIntegrityStatus();
                  status.result = result;
                  status.resultMessage = new String(resultMessage);
                  status.certChain = new ArrayList<>(certChain.size());
                  for (String entry : certChain) {
                     ((ArrayList) status.certChain).add(new String(entry));
                  }
                  new String(algorithm);
                  return status;
               }
            }
         }
         // Reached on an id mismatch or when either id cannot be parsed as a number.
         throw new IcccException("Wrong DeviceID in ICCC response.");
      } catch (Throwable thrown) {
         // Every throwable leaves unchanged through sneakyThrow, so IcccException, RemoteException
         // and unchecked errors keep their own types.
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
