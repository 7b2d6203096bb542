/*
 * Requests a signed integrity status from the ICCC service and accepts it only after checking it
 * end to end. queryStatus sends a fresh random hex nonce; a non-null reply goes to parseResponse,
 * which splits it into header, payload and signature segments, verifies the payload's certificate
 * chain against a root certificate bundled in the app assets, and checks the signature with the
 * last certificate's RSA key. It then requires the echoed nonce, the device serial from a system
 * property and the component type to match. Each failed check throws IcccException; the Context,
 * used to open the asset, is the only instance state.
 */
package com.samsung.android.iccc;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.samsung.android.knox.tima.iccc.SemIntegrityControlCheckCenterServiceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

public class IcccClient {
    private Context context;

    public IcccClient(Context context) {
        this.context = context;
    }

    /**
     * Two lowercase hex digits per byte, so 32 bytes give 64 characters; %02x on a Byte adds 256
     * to negatives, e.g. -1 becomes "ff" and 10 becomes "0a".
     */
    private static String toHex(byte[] byteArray) {
        final StringBuilder hex = new StringBuilder();
        for (final byte b : byteArray) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private boolean checkComponentType(int expect, int actual) throws IcccException {
        if (expect != actual) {
            throw new IcccException("Wrong Component Type in ICCC response.");
        }
        return true;
    }

    private boolean checkVersion(String version) throws IcccException {
        if (!version.equals("1.0")) {
            throw new IcccException("Unsupported Version: " + version);
        }
        return true;
    }

    /**
     * expect is the nonce this client generated; a missing echoed nonce fails the same way as a
     * different one.
     */
    private boolean checkNonce(String expect, String actual) throws IcccException {
        if (actual == null || !expect.equals(actual)) {
            throw new IcccException("Wrong Nonce in ICCC response.");
        }
        return true;
    }

    /**
     * Verifies over the raw header.payload text, not the decoded JSON; provider errors and a false
     * verify both end in the same IcccException, so callers never see false.
     */
    private boolean verifySignature(RSAPublicKey key, String message, byte[] sign, String alg) throws IcccException {
        try {
            Signature signature = Signature.getInstance(alg);
            signature.initVerify(key);
            signature.update(message.getBytes());
            if (signature.verify(sign)) {
                return true;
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

    /**
     * Reads 32 bytes from /dev/urandom; a short read throws directly, while I/O failures are
     * printed before the same exception is thrown below.
     */
    private String generateNonce() throws IcccException {
        File file = new File("/dev/urandom");
        int randomLength = 32;
        byte[] randomArray = new byte[randomLength];
        try {
            FileInputStream stream = new FileInputStream(file);
            int rdNumber = stream.read(randomArray);
            if (rdNumber != randomLength) {
                throw new IcccException("Failure to generate a random nonce.");
            }
            stream.close();
            return toHex(randomArray);
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        throw new IcccException("Failure to generate a random nonce.");
    }

    /**
     * Maps the JWS alg name to a JCA algorithm; PS256 is the only accepted value and becomes
     * RSASSA-PSS with SHA-256.
     */
    private String toSignatureAlgorithm(String alg) throws IcccException {
        if (!"PS256".equals(alg)) {
            throw new IcccException("Unsupported Signature Algorithm: " + alg);
        }
        return "SHA256withRSA/PSS";
    }

    private X509Certificate parseCertificate(byte[] certData) throws CertificateException {
        ByteArrayInputStream cert = new ByteArrayInputStream(certData);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(cert);
    }

    /**
     * Only types 1 and 2 are known; queryStatus uses this solely to pick which failure response to
     * return.
     */
    private boolean isAvailableComponent(int type){
        return type == 1 || type == 2;
    }

    /**
     * Long.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x1F" and "31" match;
     * nulls, unparsable text and unequal values all throw.
     */
    private boolean checkDeviceId(String expect, String actual) throws IcccException {
        if(expect != null && actual != null) {
            try {
                long expectDeviceId = Long.decode(expect);
                long actualDeviceId = Long.decode(actual);
                if (expectDeviceId == actualDeviceId) {
                    return true;
                }
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        }
        throw new IcccException("Wrong DeviceID in ICCC response.");
    }

    /**
     * The last entry is the leaf and all earlier ones are intermediates: with three certificates,
     * entries 0 and 1 are intermediates and entry 2 the leaf. Fewer than two returns false, which
     * parseResponse turns into an exception; a failed build throws here.
     */
    private boolean verifyCertChain(List<X509Certificate> certChain) throws IcccException {
        if (certChain.size() < 2) {
            return false;
        }
        int certSize = certChain.size();
        X509Certificate rootCert = loadRootCertificate();
        List<X509Certificate> intermediate = certChain.subList(0, certSize - 1);
        X509Certificate leafCert = certChain.get(certSize - 1);
        CertChainVerifier verifier = new CertChainVerifier();
        boolean valid = verifier.verifyChain(leafCert, intermediate, rootCert);
        if(valid){
            return true;
        }
        throw new IcccException("Invalid Certificate Chain in ICCC response.");
    }

    /**
     * Returns null if the asset can't be opened or parsed; verifyChain then returns false and the
     * chain is rejected.
     */
    private X509Certificate loadRootCertificate() {
        try {
            InputStream inputStream = context.getAssets().open("SamsungRootCA.crt");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            X509Certificate rootCert = parseCertificate(buffer);
            return rootCert;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queries the device's integrity status from the ICCC service for the given component type
     * and verifies the signed response.
     *
     * @param componentType the component type to query (1 or 2)
     * @return the verified response, or a response with result code -1 if the service
     * returned nothing
     */
    public IcccResponse queryStatus(int componentType) throws RemoteException, IcccException {
        // A new nonce per call ties the reply to this request; parseResponse later requires the
        // payload to echo it.
        SemIntegrityControlCheckCenterServiceManager service = new SemIntegrityControlCheckCenterServiceManager();
        String nonce = generateNonce();
        String response = service.getDeviceStatus(componentType, nonce);
        if(response != null){
            return parseResponse(response, nonce, componentType);
        }
        // A null reply is not thrown as an error: unknown component types get the
        // invalid-component response, known ones the unavailable one, both with code -1.
        if(!isAvailableComponent(componentType)){
            return IcccResponse.createInvalidComponentResponse();
        }
        return IcccResponse.createUnavailableResponse();
    }

    // Parses and verifies a JWS response of the form header.payload.signature.
    IcccResponse parseResponse(String response, String nonce, int componentType) throws IcccException {
        // split drops trailing empty strings, so "a.b." yields two segments and is rejected here.
        String[] segments = response.split("\\.");
        if (segments.length != 3) {
            throw new IcccException("Invalid JWS in ICCC response.");
        }
        byte[] headerByte = Base64.decode(segments[0].getBytes(), Base64.URL_SAFE);
        String headerData = new String(headerByte);
        JwsHeader header = JwsHeader.parse(headerData);
        checkVersion(header.getVersion());
        String version = header.getVersion();
        byte[] payloadByte = Base64.decode(segments[1].getBytes(), Base64.URL_SAFE);
        String payloadData = new String(payloadByte);
        JwsPayload payload = JwsPayload.parse(version, payloadData);
        List<X509Certificate> certs = decodeCertChain(payload.getCertChain());
        // The last certificate, the one verifyCertChain treats as the leaf, supplies the key that
        // must verify the signature.
        X509Certificate idasCert = certs.get(certs.size() - 1);
        if (!verifyCertChain(certs)) {
            throw new IcccException("Invalid Certificate Chain in ICCC response.");
        }
        RSAPublicKey publicKey = (RSAPublicKey) idasCert.getPublicKey();
        // The signed input is the first two segments exactly as received, joined by a dot.
        String message = segments[0] + '.' + segments[1];
        byte[] sign = Base64.decode(segments[2].getBytes(), Base64.URL_SAFE);
        verifySignature(publicKey, message, sign, toSignatureAlgorithm(header.getAlg()));
        // Content checks run only after the signature is valid: nonce, then device id, then
        // component type, each throwing on mismatch.
        checkNonce(nonce, payload.getNonce());
        checkDeviceId(readDeviceId(), payload.getDeviceId());
        checkComponentType(componentType, payload.getComponentType());
        return new IcccResponse(payload, header);
    }

    public String readDeviceId() throws IcccException {
        try {
            // Runs getprop for ro.boot.ap_serial and waits for it to exit before reading its
            // output.
            ProcessBuilder processBuilder = new ProcessBuilder("/system/bin/getprop", "ro.boot.ap_serial");
            Process process = processBuilder.start();
            process.waitFor();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            // Newlines are removed so the value can be parsed by Long.decode in checkDeviceId.
            return new String(buffer).replace("\n", "");
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        throw new IcccException("Failure to read device id.");
    }

    public List<X509Certificate> decodeCertChain(List<String> keyStorePath) throws IcccException {
        List<X509Certificate> certs = new ArrayList<>();
        try {
            for (String key : keyStorePath) {
                // Null entries are skipped; the rest are base64url-decoded and parsed as X.509 in
                // list order, which verifyCertChain relies on.
                if(key != null) {
                    byte[] verCertData = Base64.decode(key.getBytes(), Base64.URL_SAFE);
                    X509Certificate cert = parseCertificate(verCertData);
                    certs.add(cert);
                }
            }
        } catch (CertificateException e) {
            e.printStackTrace();
            throw new IcccException("Invalid Certificate Chain in ICCC response.", e);
        }
        // An empty or all-null list leaves nothing to verify and is rejected.
        if(certs == null || certs.size() == 0){
            throw new IcccException("Invalid Certificate Chain in ICCC response.");
        }
        return certs;
    }
}
