package security.cert;

import com.d.a.a.cert.EncodableKey;

/**
 * Abstract with no members; subclasses take on only the key contract (EncodableKey).
 */
public abstract class BaseCertificate implements EncodableKey {
}
