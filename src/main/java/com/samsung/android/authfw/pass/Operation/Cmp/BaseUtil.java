/*
 * Manages a per-user store of signing certificates and the key material that goes with them.
 * saveCertificate writes a certificate, a PKCS#8 EncryptedPrivateKeyInfo, a wrapped random, the CA
 * public key and an optional magic code under a path built from the user id, the CA name and the
 * lower-cased subject DN. The algorithm OID of the EncryptedPrivateKeyInfo marks the biometric
 * authenticator type. Lookups and deletion rebuild the same path from the certificate's subject
 * DN, so every method here finds the entries only if the DN is normalised the same way each time.
 * getCertificates joins the parallel entry lists into "cert:caPub:type" strings, which are scanned
 * to keep a per-user, per-type latest subject DN in KeyStorage; deletion clears that value. The
 * class also maps a certificate to a CA code and pulls raw modulus and exponent bytes out of its
 * public key.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import helper.KeyUtil;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.authfw.common.utils.CryptoUtil;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.JsonHelper;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.storage.KeyStorage;

import app.trusted.AuthManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class BaseUtil {
    private static final String TAG = BaseUtil.class.getSimpleName();

    /**
     * OIDs used to identify the authenticator type.
     */
    public static final class AuthenticatorOid {
        private AuthenticatorOid() {}
        /**
         * These values are written as the algorithm OID by getP8EncryptedPrivateKeyInfo and read
         * back by getAuthenticatorType(byte[]), so changing one leaves keys already stored with
         * the old value typed as "None".
         */
        public static final String Fingerprint = "1.2.410.200004.1.101.2";
        public static final String Iris = "1.2.410.200004.1.101.6";
        public static final String Faceprint = "1.2.410.200004.1.101.3";
    }

    /**
     * Serialised with the shared Gson in getLatestSubjectDN; the Face field holds the value stored
     * under the "Faceprint" key.
     */
    public static class LatestSubjectDN {
        String Fingerprint = null;
        String Iris = null;
        String Face = null;

        /**
         * Only BaseUtil can create instances, so every instance comes from getLatestSubjectDN.
         */
        private LatestSubjectDN() {}

        public String toJson() {
            return JsonHelper.getGson().toJson(this);
        }
    }

    /**
     * Inverse of the switch in getP8EncryptedPrivateKeyInfo; the names returned are the ones used
     * in latest-subject-DN keys, and an unknown OID gives "None" rather than null.
     */
    private static String getAuthenticatorType(final String oid) {
        String authenticatorType;
        switch(oid) {
            case AuthenticatorOid.Fingerprint:
                authenticatorType = "Fingerprint";
                break;
            case AuthenticatorOid.Iris:
                authenticatorType = "Iris";
                break;
            case AuthenticatorOid.Faceprint:
                authenticatorType = "Faceprint";
                break;
            default:
                authenticatorType = "None";
                break;
        }
        return authenticatorType;
    }

    public static String getAuthenticatorType(final byte[] cert) {
        if (cert == null || cert.length == 0) {
            PSLog.e(TAG, "cert is null");
            return null;
        }

        // Parses a stored signPri.key blob; only the algorithm identifier matters here, not the
        // encrypted data.
        EncryptedPrivateKeyInfo encInfo =
                EncryptedPrivateKeyInfo.getInstance(cert);

        if (encInfo == null) {
            PSLog.e(TAG, "get encinfo fail");
            return null;
        }

        // Example: a blob written for a fingerprint key carries AuthenticatorOid.Fingerprint, so
        // the overload below returns "Fingerprint".
        String oid = encInfo.getEncryptionAlgorithm().getAlgorithm().getId();

        return getAuthenticatorType(oid);
    }

    /**
     * Private and called only from deleteAllCertificate, after every certificate for the user has
     * been removed.
     */
    private static void clearAllLatestSubjectDNs() {
        PSLog.d(TAG, "clearAllLatestSubjectDNs");

        // These must be the same type strings that getAuthenticatorType returns; a type missing
        // from this list would keep its entry after a delete-all.
        String[] authnrTypes = {"Fingerprint", "Iris", "Faceprint"};
        for (String authnrType : authnrTypes) {
            String key4LatestSubjectDN = getKey4LatestSubjectDN(authnrType);
            if (key4LatestSubjectDN == null) {
                continue;
            }

            KeyStorage.remove(key4LatestSubjectDN);
        }
    }

    /**
     * Removes the stored latest DN for this type only when it equals the DN being deleted, so
     * deleting an older certificate leaves a newer one still marked as latest.
     */
    private static void clearLatestSubjectDN(String subjectDN, String authnrType) {
        if (authnrType == null) {
            return;
        }

        String key4LatestSubjectDN = getKey4LatestSubjectDN(authnrType);
        if (key4LatestSubjectDN == null) {
            return;
        }

        if (!KeyStorage.get(key4LatestSubjectDN).equals(subjectDN)) {
            return;
        }

        KeyStorage.remove(key4LatestSubjectDN);
    }

    /**
     * Removes the whole per-user base path, for example "NPKI/user0/", in one backend call; the
     * latest-DN entries are cleared only if that removal reports success.
     */
    public static boolean deleteAllCertificate() {
        PSLog.d(TAG, "dac");

        Context context = PassInjection.getAppContext();

        AuthManager am = AuthManager.getInstance(context);
        String certPath = getCertificateBasePath();
        boolean result = am.backend.removeKey(certPath);
        if (result) {
            clearAllLatestSubjectDNs();
        }

        return result;
    }

    /**
     * Static synchronized, so it shares the class lock with saveCertificate and a delete cannot
     * interleave with a save. Returns false for empty input, a mismatched magic code, an unusable
     * path or a failed backend removal.
     */
    public static synchronized boolean deleteCertificate(
            final Context context,
            final byte[] pubKey,
            final byte[] pubKeyHash) {

        if (pubKey == null || pubKey.length == 0) {
            PSLog.e(TAG, "cert is null");
            return false;
        }

        // A stored magic code, if any, must match the given one
        byte[] magicCode = getMagicCode(pubKey);
        // When saveCertificate got no magic code, nothing is stored, so any pubKeyHash, including
        // null, passes this check.
        if (magicCode != null && magicCode.length > 0) {
            if (!Arrays.equals(magicCode, pubKeyHash)) {
                PSLog.e(TAG, "magic code is not matched");
                return false;
            }
        }

        String certPath = getCertificatePath(pubKey);

        if (certPath == null || certPath.length() == 0) {
            PSLog.e(TAG, "cert path is null");
            return false;
        }

        // The type is looked up before removal because getAuthnrTypeBySubjectDN scans the stored
        // certificates and would no longer find this one afterwards.
        final String subjectDN = getCertificateSubjectDN(pubKey);
        final String authnrType = (subjectDN == null) ?
                null : getAuthnrTypeBySubjectDN(subjectDN);

        PSLog.d(TAG, "certPath:" + certPath);
        AuthManager am = AuthManager.getInstance(PassInjection.getAppContext());
        boolean result = am.backend.removeKey(certPath);

        // Only a successful removal touches the latest-DN entry.
        if (result && subjectDN != null) {
            clearLatestSubjectDN(subjectDN, authnrType);
        }

        return result;
    }

    /**
     * Scans every stored entry for a certificate whose normalised subject DN equals subjectDN, and
     * returns the third field of its "cert:caPub:type" string. Returns null when nothing is stored
     * or nothing matches. Example: an entry "<cert>:<caPub>:Iris" whose certificate DN matches
     * yields "Iris".
     */
    private static String getAuthnrTypeBySubjectDN(String subjectDN) {
        List<String> certs = getCertificates();
        if (certs == null || certs.size() == 0) {
            PSLog.d(TAG, "there are no certificates");
            return null;
        }

        for (String certValues : certs) {
            String[] values = certValues.split(":");
            String certBase64 = values[0];
            // If getAuthenticatorType returned null while the entry was built, string
            // concatenation left the text "null" here, and that text is returned as the type.
            String authnrType = values[2];

            try {
                byte[] certBytes = Encoding.Base64.decode(certBase64);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream bis = new ByteArrayInputStream(certBytes);
                java.security.cert.Certificate cert = cf.generateCertificate(bis);
                X509Certificate x509Cert = (X509Certificate) cert;
                // Normalised the same way as getCertificateSubjectDN, so that equals compares
                // strings of the same form.
                String certSubjectDN = getLowerCaseDnName
                        (x509Cert.getSubjectDN().getName());

                if (subjectDN.equals(certSubjectDN)) {
                    return authnrType;
                }
            } catch(CertificateException e) {
                // A certificate that cannot be parsed is skipped, and the scan goes on with the
                // next entry.
                PSLog.w(TAG, "Certificate exception");
            }
        }

        return null;
    }

    /**
     * @return 0 if the certificate can't be read or its CA is unknown.
     */
    public static int getCaCode(final byte[] certificate) {
        int caCode = 0;

        String subjectDN = getCertificateSubjectDN(certificate);
        if (subjectDN == null) {
            return caCode;
        }

        String caName = getCaName(subjectDN);
        if (caName == null) {
            return caCode;
        }

        // Every other CA name, including "FendeTra", "SignKorea" and "test", leaves the code at
        // 0.
        switch (caName) {
            // Example: subject "cn=user1,o=kica,c=kr" gives caName "KICA" and therefore code 1.
            case "KICA":
                caCode = 1;
                break;
            case "NCASign":
                caCode = 8;
                break;
            case "TradeSign":
                caCode = 16;
                break;
            case "zenbevex":
                caCode = 32;
                break;
            default:
                break;
        }

        return caCode;
    }

    /**
     * Maps the organization of a subject DN to a CA name.
     */
    private static String getCaName(String DNName) {
        // Matching is by substring on a lower-cased copy, in this fixed order, so the first "o="
        // organisation found wins. A DN naming none of them maps to "test". The name returned also
        // becomes a directory segment in getCertificatePath, so renaming one moves where
        // certificates are stored.
        if (DNName == null || DNName.length() == 0) {
            PSLog.e(TAG, "dnName is null");
            return null;
        }

        if (DNName.toLowerCase(Locale.KOREA).indexOf("o=kica") > -1) {
            return "KICA";
        } else if (DNName.toLowerCase(Locale.KOREA).indexOf("o=fendetra") > -1) {
            return "FendeTra";
        } else if (DNName.toLowerCase(Locale.KOREA).indexOf("o=ncasign") > -1) {
            return "NCASign";
        } else if (DNName.toLowerCase(Locale.KOREA).indexOf("o=signkorea") > -1) {
            return "SignKorea";
        } else if (DNName.toLowerCase(Locale.KOREA).indexOf("o=tradesign") > -1) {
            return "TradeSign";
        } else if (DNName.toLowerCase(Locale.KOREA).indexOf("o=zenbevex") > -1) {
            return "zenbevex";
        }

        return "test";
    }

    /**
     * Example: user id 10 gives "NPKI/user10/". Every stored entry for the user lives under this
     * prefix, which is why deleteAllCertificate can remove it whole.
     */
    private static String getCertificateBasePath() {
        int userId = PassInjection.getSamsungExperience().getSystemProperties()
                .getUserId();
        return "NPKI/user" + userId + "/";
    }


    /**
     * Example: DN "cn=user1,o=kica,c=kr" for user 0 gives
     * "NPKI/user0/KICA/USER/cn=user1,o=kica,c=kr/". Callers append entry names such as
     * "signCert.der".
     */
    private static String getCertificatePath(byte[] certificate) {
        String subjectDN = getCertificateSubjectDN(certificate);
        if (subjectDN == null) {
            return null;
        }

        // The DN is used as a single path segment, so a DN containing "/", "\\" or NUL, or equal
        // to "." or "..", is refused before any path is built.
        if (!isValidPathSegment(subjectDN)) {
            PSLog.e(TAG, "invalid subject dn for path");
            return null;
        }

        String caName = getCaName(subjectDN);
        return getCertificateBasePath() + caName +
                "/USER/" + subjectDN + "/";
    }

    private static boolean isValidPathSegment(String segment) {
        return segment.length() > 0
                && !segment.equals(".")
                && !segment.equals("..")
                && segment.indexOf('/') < 0
                && segment.indexOf('\\') < 0
                && segment.indexOf('\0') < 0;
    }

    /**
     * Returns null for empty or unparseable input. Otherwise returns the X.500 name with its
     * attribute keywords lower-cased, the form used for both storage paths and DN comparisons.
     */
    public static String getCertificateSubjectDN(byte[] certificate) {
        if (certificate == null || certificate.length == 0) {
            PSLog.e(TAG, "cert is null");
            return null;
        }

        X509Certificate x509Cert = CryptoUtil.toX509Certificate(certificate);
        if (x509Cert == null) {
            PSLog.e(TAG, "cert is null");
            return null;
        }

        return getLowerCaseDnName(x509Cert.getSubjectDN().getName());
    }

    /**
     * Lists three kinds of entry under the base path and pairs them by index, which assumes the
     * backend returns all three lists in the same certificate order. Each result string is
     * "cert:caPub:type", where type comes from the OID of the private-key blob.
     */
    public static List<String> getCertificates() {
        PSLog.d(TAG, "gc");

        Context context = PassInjection.getAppContext();

        AuthManager am = AuthManager.getInstance(context);
        String certPath = getCertificateBasePath();
        List<String> certs = am.backend.listEntries(certPath, "signCert.der");

        am = AuthManager.getInstance(context);
        certPath = getCertificateBasePath();
        List<String> caPubs = am.backend.listEntries(certPath, "CaPubs");

        am = AuthManager.getInstance(context);
        certPath = getCertificateBasePath();
        List<String> priKeys = am.backend.listEntries(certPath, "signPri.key");

        List<String> retVal = new ArrayList<>();

        // Any null list gives an empty result, which callers such as getAuthnrTypeBySubjectDN
        // treat as no certificates.
        if (certs == null || caPubs == null || priKeys == null) {
            return retVal;
        }

        // A length mismatch also gives an empty list, so no entry is ever paired with the wrong
        // key.
        if ((certs.size() != caPubs.size())
            || (certs.size() != priKeys.size())) {
            PSLog.e(TAG, "size error");
            return new ArrayList<>();
        }

        for (int i = 0; i < certs.size(); i++) {
            // Private-key entries arrive as Base64 text and must be decoded before their OID can
            // be read.
            byte[] encPriBytes = Encoding.Base64.decode(priKeys.get(i));
            String value = getAuthenticatorType(encPriBytes);
            retVal.add(certs.get(i) + ":" + caPubs.get(i) + ":" + value);
        }

        return retVal;
    }

    /**
     * Example: user 0 and "Iris" give "certificate_latest_subject_dn_for_user0_by_Iris". Because
     * the user id is part of the key, each user has separate entries.
     */
    private static String getKey4LatestSubjectDN(String authnrType) {
        StringBuilder sb = new StringBuilder();
        sb.append("certificate_latest_subject_dn_for_user");
        int userId = PassInjection.getSamsungExperience().getSystemProperties()
                .getUserId();
        sb.append(userId);
        sb.append("_by_");
        sb.append(authnrType);
        return sb.toString();
    }

    /**
     * Reads the three per-type latest DNs from KeyStorage for the current user and returns them as
     * one JSON object built from LatestSubjectDN.
     */
    public static String getLatestSubjectDN(Context context) {
        LatestSubjectDN ret = new LatestSubjectDN();

        String key4LatestSubjectDN = getKey4LatestSubjectDN("Fingerprint");
        if (key4LatestSubjectDN != null) {
            ret.Fingerprint = KeyStorage.get(key4LatestSubjectDN);
        }

        key4LatestSubjectDN = getKey4LatestSubjectDN("Iris");
        if (key4LatestSubjectDN != null) {
            ret.Iris = KeyStorage.get(key4LatestSubjectDN);
        }

        key4LatestSubjectDN = getKey4LatestSubjectDN("Faceprint");
        if (key4LatestSubjectDN != null) {
            ret.Face = KeyStorage.get(key4LatestSubjectDN);
        }

        return ret.toJson();
    }

    /**
     * Lower-cases only these attribute keywords, using plain substring replacement, and leaves the
     * values as they are. Example: "CN=User1,O=KICA,C=KR" becomes "cn=User1,o=KICA,c=KR".
     * getCaName then lower-cases the whole string, so "o=kica" still matches.
     */
    private static String getLowerCaseDnName(String dnName) {
        if (dnName == null || dnName.length() == 0) {
            PSLog.e(TAG, "dnName is null");
            return null;
        }

        String lowerCaseDnName = dnName;
        lowerCaseDnName = lowerCaseDnName.replace("CN=", "cn=");
        lowerCaseDnName = lowerCaseDnName.replace("OU=", "ou=");
        lowerCaseDnName = lowerCaseDnName.replace("O=", "o=");
        lowerCaseDnName = lowerCaseDnName.replace("C=", "c=");
        lowerCaseDnName = lowerCaseDnName.replace("L=", "l=");
        lowerCaseDnName = lowerCaseDnName.replace("ST=", "st=");

        return lowerCaseDnName;
    }

    /**
     * Returns the first "magicCode" entry under the certificate's path, Base64-decoded. Returns
     * null if the certificate yields no path or has no stored code.
     */
    public static byte[] getMagicCode(final byte[] pubKey) {
        if (pubKey == null || pubKey.length == 0) {
            PSLog.e(TAG, "cert is null");
            return null;
        }

        String certPath = getCertificatePath(pubKey);
        if (certPath == null || certPath.length() == 0) {
            PSLog.e(TAG, "cert path is null");
            return null;
        }

        Context context = PassInjection.getAppContext();
        AuthManager am = AuthManager.getInstance(context);
        List<String> magicCodePathList = am.backend.listEntries(certPath, "magicCode");

        if (magicCodePathList == null || magicCodePathList.size() < 1) {
            PSLog.w(TAG, "mcn");
            return null;
        }

        String base64MagicCode = magicCodePathList.get(0);
        if (base64MagicCode == null || base64MagicCode.length() == 0) {
            PSLog.w(TAG, "mcn.");
            return null;
        }

        return Encoding.Base64.decode(base64MagicCode);
    }

    /**
     * Stores the wrapped key bytes unchanged as the encrypted data of a PKCS#8
     * EncryptedPrivateKeyInfo. Only the algorithm OID, with no parameters, records the
     * authenticator type. getWrappedPrivateKeyFromP8 and getAuthenticatorType(byte[]) read the two
     * parts back.
     */
    private static byte[] getP8EncryptedPrivateKeyInfo(
            final byte[] wrappedPrivateKey, final String authenticatorTypeString) {
        if (wrappedPrivateKey == null || wrappedPrivateKey.length == 0) {
            PSLog.e(TAG, "wrapped private key is null");
            return null;
        }

        if (authenticatorTypeString == null || authenticatorTypeString.length() == 0) {
            PSLog.e(TAG, "authenticator type is null");
            return null;
        }

        AlgorithmIdentifier aid = null;
        switch (authenticatorTypeString) {
            case "Fingerprint":
                aid = new AlgorithmIdentifier
                        (new ASN1ObjectIdentifier(AuthenticatorOid.Fingerprint));
                break;
            case "Iris":
                aid = new AlgorithmIdentifier
                        (new ASN1ObjectIdentifier(AuthenticatorOid.Iris));
                break;
            case "Faceprint":
                aid = new AlgorithmIdentifier
                        (new ASN1ObjectIdentifier(AuthenticatorOid.Faceprint));
                break;
            // Only these three type names have an OID, so any other type cannot be encoded.
            default:
                PSLog.e(TAG, "identifier error");
                return null;
        }

        try {
            return new EncryptedPrivateKeyInfo(aid, wrappedPrivateKey).getEncoded();
        } catch (IOException e) {
            PSLog.e(TAG, "private key info encrypt error");
            return null;
        }
    }

    /**
     * Reads the certificate's SubjectPublicKeyInfo, whose second element is the key BIT STRING. It
     * then parses that as a sequence of modulus and exponent and returns their big-endian bytes
     * joined together. Returns an empty array when the certificate or either sequence cannot be
     * read, and null when an exception is caught.
     */
    public static byte[] getRawPublicKey(byte[] pubKey) {
        byte[] publicKeyOctest = null;
        X509Certificate x509Cert = CryptoUtil.toX509Certificate(pubKey);
        if (x509Cert == null) {
            PSLog.e(TAG, "cert is null");
            return new byte[0];
        }

        try {
            byte[] publicKey = x509Cert.getPublicKey().getEncoded();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(publicKey);

            ASN1InputStream asnInputStream = new ASN1InputStream(inputStream);

            ASN1Sequence sequence = (ASN1Sequence) asnInputStream.readObject();
            if (sequence == null) {
                PSLog.e(TAG, "get seq error");
                return new byte[0];
            }

            ASN1BitString bs = (ASN1BitString) sequence.getObjectAt(1);
            if (bs == null) {
                PSLog.e(TAG, "get bitstring error");
                return new byte[0];
            }

            // A key BIT STRING must hold whole bytes; this exception is caught below, so the
            // method then returns null.
            if (bs.getPadBits() != 0) {
                throw new IllegalStateException("attempt to get non-octet aligned data from BIT STRING");
            }
            byte[] bitString = bs.getBytes();
            ByteArrayInputStream inputStreamBit = new ByteArrayInputStream(bitString);

            asnInputStream = new ASN1InputStream(inputStreamBit);

            sequence = (ASN1Sequence) asnInputStream.readObject();
            if (sequence == null) {
                PSLog.e(TAG, "get pubseq error");
                return new byte[0];
            }
            ASN1Integer modulusInteger = (ASN1Integer) sequence.getObjectAt(0);
            ASN1Integer exponentInteger = (ASN1Integer) sequence.getObjectAt(1);

            if (modulusInteger == null || exponentInteger == null) {
                PSLog.e(TAG, "modulusInteger or exponentInteger is null");
                return new byte[0];
            }

            byte[] modulusBytes = modulusInteger.getValue().toByteArray();
            byte[] exponentBytes = exponentInteger.getValue().toByteArray();

            // BigInteger.toByteArray adds a leading 0x00 when the top bit is set. Example: a
            // 2048-bit modulus comes back as 257 bytes, and this odd length causes that byte to be
            // dropped, giving 256.
            if (modulusBytes.length % 2 != 0) {
                if (modulusBytes[0] == 0x00) {
                    modulusBytes = Arrays.copyOfRange
                            (modulusBytes, 1, modulusBytes.length);
                }
            }

            // No lengths are written, so a caller must know the modulus size to split the result.
            // Example: 256 modulus bytes plus 3 bytes for exponent 65537 give 259.
            publicKeyOctest = new byte[modulusBytes.length + exponentBytes.length];

            System.arraycopy(modulusBytes, 0, publicKeyOctest, 0,
                    modulusBytes.length);
            System.arraycopy(exponentBytes, 0, publicKeyOctest,
                    modulusBytes.length, exponentBytes.length);

        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("exception. "), TAG);
        }

        return publicKeyOctest;
    }

    /**
     * Loads the first "signPri.key" entry under the certificate's path, decodes it, takes the
     * wrapped key out of its PKCS#8 envelope and hands it to a BaseTeePrivateKey.
     */
    public static BaseTeePrivateKey getWrappedPrivateKey(final byte[] certificate) {
        if (certificate == null || certificate.length == 0) {
            PSLog.e(TAG, "cert is null");
            return null;
        }

        String certPath = getCertificatePath(certificate);
        if (certPath == null || certPath.length() == 0) {
            PSLog.e(TAG, "cert path is null");
            return null;
        }

        Context context = PassInjection.getAppContext();
        AuthManager am = AuthManager.getInstance(context);
        List<String> priKeyList = am.backend.listEntries
                (certPath, "signPri.key");

        if (priKeyList == null || priKeyList.size() < 1) {
            PSLog.e(TAG, "sign priv is null");
            return null;
        }

        byte[] priBytes = Encoding.Base64.decode(priKeyList.get(0));

        byte[] wrappedPriKey = getWrappedPrivateKeyFromP8(priBytes);
        return new BaseTeePrivateKey(wrappedPriKey);
    }

    /**
     * Get wrapped private key from P8 encrypted private key info
     * @return wrapped private key
     */
    private static byte[] getWrappedPrivateKeyFromP8(
            final byte[] p8EncryptedPrivateKeyInfo) {
        if (p8EncryptedPrivateKeyInfo == null || p8EncryptedPrivateKeyInfo.length == 0) {
            PSLog.e(TAG, "p8 encrypted private key info is null");
            return null;
        }

        EncryptedPrivateKeyInfo kif =
                EncryptedPrivateKeyInfo.getInstance(p8EncryptedPrivateKeyInfo);

        // Only the encrypted-data octets are returned; the algorithm OID that carries the
        // authenticator type is not part of the result.
        byte[] rv = kif.getEncryptedData();

        return rv;
    }

    /**
     * Returns the first "wrappedRandom" entry that saveCertificate stored for this certificate,
     * decoded, or null if there is no path or no entry.
     */
    public static byte[] getWrappedRValue(final byte[] certificate) {
        if (certificate == null || certificate.length == 0) {
            PSLog.e(TAG, "cert is null");
            return null;
        }

        String certPath = getCertificatePath(certificate);

        if (certPath == null || certPath.length() == 0) {
            PSLog.e(TAG, "cert path is null");
            return null;
        }

        Context context = PassInjection.getAppContext();
        AuthManager am = AuthManager.getInstance(context);
        List<String> rValueList = am.backend.listEntries(certPath, "wrappedRandom");

        if (rValueList == null || rValueList.size() < 1) {
            PSLog.e(TAG, "wrapped random is null");
            return null;
        }

        return Encoding.Base64.decode(rValueList.get(0));
    }

    /**
     * Checks the four required inputs and the type, builds the PKCS#8 envelope, then writes each
     * entry under the certificate's own path. Returns false only for bad input or an unusable
     * path. The magic code is optional, and when it is missing deleteCertificate skips its match
     * check.
     */
    public static synchronized boolean saveCertificate(
            final byte[] certificate,
            final byte[] wrappedPrivateKey,
            final byte[] wrappedRandom,
            final byte[] caPublicKey,
            final int authenticatorType,
            final byte[] magicCode) {

        PSLog.d(TAG, "sc");

        if (certificate == null || certificate.length == 0) {
            PSLog.e(TAG, "cert is null");
            return false;
        }

        if (wrappedPrivateKey == null || wrappedPrivateKey.length == 0) {
            PSLog.e(TAG, "wrappedPrivate is null");
            return false;
        }

        if (wrappedRandom == null || wrappedRandom.length == 0) {
            PSLog.e(TAG, "random is null");
            return false;
        }

        if (caPublicKey == null || caPublicKey.length == 0) {
            PSLog.e(TAG, "caPubs is null");
            return false;
        }

        Context context = PassInjection.getAppContext();

        // The string selects the OID in getP8EncryptedPrivateKeyInfo, so it must be one of the
        // type names that method knows.
        String authenticatorTypeString = AuthenticatorType.stringValueOf(authenticatorType);
        if (TextUtils.isEmpty(authenticatorTypeString)) {
            PSLog.e(TAG, "authenticatorType is null");
            return false;
        }

        byte[] p8EncryptedPrivateKeyInfo = getP8EncryptedPrivateKeyInfo
                (wrappedPrivateKey, authenticatorTypeString);

        // The path is derived from the certificate's own DN, so a later lookup with the same
        // certificate bytes reaches these entries.
        String userPath = getCertificatePath(certificate);

        if (userPath == null || userPath.length() == 0) {
            PSLog.e(TAG, "cert path is null");
            return false;
        }

        AuthManager cm = AuthManager.getInstance(context);

        // These entry names must match the ones listed by getCertificates, getMagicCode,
        // getWrappedPrivateKey and getWrappedRValue.
        String targetPath = userPath + "signCert.der";
        cm.backend.storeKey(targetPath, certificate);

        cm = AuthManager.getInstance(context);
        targetPath = userPath + "signPri.key";
        cm.backend.storeKey(targetPath, p8EncryptedPrivateKeyInfo);

        cm = AuthManager.getInstance(context);
        targetPath = userPath + "wrappedRandom";
        cm.backend.storeKey(targetPath, wrappedRandom);

        cm = AuthManager.getInstance(context);
        targetPath = userPath + "CaPubs";
        cm.backend.storeKey(targetPath, caPublicKey);

        if (magicCode == null || magicCode.length <= 0) {
            PSLog.w(TAG, "mcn");
        } else {
            cm = AuthManager.getInstance(context);
            targetPath = userPath + "magicCode";
            cm.backend.storeKey(targetPath, magicCode);
        }

        return true;
    }

    /**
     * Records subjectDN as the latest for its authenticator type, which is found by scanning the
     * stored certificates. Does nothing if no stored certificate has that DN. The caller's DN must
     * already be in the lower-cased keyword form of getCertificateSubjectDN, or it will not match.
     */
    public static void setLatestSubjectDN(String subjectDN) {
        if (subjectDN == null) {
            return;
        }

        String authnrType = getAuthnrTypeBySubjectDN(subjectDN);
        if (authnrType == null) {
            return;
        }

        String key4LatestSubjectDN = getKey4LatestSubjectDN(authnrType);
        if (key4LatestSubjectDN == null) {
            return;
        }

        KeyStorage.set(key4LatestSubjectDN, subjectDN);
    }
}
