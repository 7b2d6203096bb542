package security.cert;

import certificate.KeyParams;

/**
 * Abstract with no members; subclasses take on only the KeyParams contract.
 */
public abstract class BaseCertificate implements KeyParams {
}
