package app.crypto.cert;

import app.protocol.ProtectionConfig;
import app.protocol.WrappedException;

import java.util.HashMap;

import org.bouncycastle.asn1.cmp.PKIMessage;

import pki.request.CertRequestBase;
import pki.request.CertRequestDefault;
import pki.request.SignedKeyRequest;

/**
 * Builds the CMP message of one request code from the settings: 0 issue (ir), 7 update (kur),
 * 9 recovery (krr), 11 revocation (rr), 19 confirmation (certConf), 21 CA certificate query (genm).
 */
public abstract class PkiRequestBuilder {
    protected final ProtectionConfig config;

    public PkiRequestBuilder(ProtectionConfig config) {
        this.config = config;
    }

    public static PkiRequestBuilder create(ProtectionConfig config, int requestCode) {
        switch (requestCode) {
            case 0:
                return new CertRequestBase(config, 0);
            case 7:
                return new CertRequestBase(config, 7);
            case 9:
                return new CertRequestDefault(config, 0);
            case 11:
                return new SignedKeyRequest(config, 2);
            case 19:
                return new SignedKeyRequest(config, 1);
            case 21:
                return new SignedKeyRequest(config, 0);
            default:
                throw new IllegalArgumentException("Illegal Message Type ,TYPE=" + requestCode);
        }
    }

    public final PKIMessage build(HashMap params) throws WrappedException {
        return createMessage(params);
    }

    public abstract PKIMessage createMessage(HashMap param) throws WrappedException;
}
