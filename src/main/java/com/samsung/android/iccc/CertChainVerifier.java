/*
 * Checks that a leaf certificate chains, through given intermediates, to a self-signed root.
 * isSelfSigned confirms the root signs itself, then verifyChain makes that root the sole PKIX
 * trust anchor and asks a path builder from the provider named BC to find a path. Failures are
 * printed and reported as false instead of being thrown.
 */
package com.samsung.android.iccc;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CertChainVerifier  {

    /**
     * Verifies the certificate's signature with its own public key; a bad signature or unusable
     * key yields false, while certificate, algorithm and provider errors propagate to the caller.
     */
    public boolean isSelfSigned(X509Certificate cert) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException {
        try {
            PublicKey key = cert.getPublicKey();
            cert.verify(key);
            return true;
        } catch (SignatureException sle) {
            sle.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Builds a PKIX path from the leaf certificate to the self-signed root certificate.
    public boolean verifyChain(X509Certificate leafCert, List<X509Certificate> certChain, X509Certificate rootCert) {
        try {
            // A null or non-self-signed root skips building and falls through to false; exceptions
            // from isSelfSigned land in the catch clauses below.
            if (rootCert != null && isSelfSigned(rootCert)) {
                X509CertSelector target = new X509CertSelector();
                target.setCertificate(leafCert);
                Set<TrustAnchor> trust = new HashSet<>();
                // The root is the only trust anchor, with no name constraints, so any path found
                // must end at this exact certificate.
                trust.add(new TrustAnchor(rootCert, null));
                PKIXBuilderParameters params = new PKIXBuilderParameters(trust, target);
                // Revocation checking is off, so no CRL or OCSP status is consulted while
                // building.
                params.setRevocationEnabled(false);
                List<X509Certificate> selectedCertList = new ArrayList<>();
                for (X509Certificate cert : certChain) {
                    selectedCertList.add(cert);
                }
                // The leaf goes into the store as well, since the builder looks up the selector's
                // target certificate through the stores.
                selectedCertList.add(leafCert);
                CertStore store = CertStore.getInstance("Collection", new CollectionCertStoreParameters(selectedCertList), "BC");
                params.addCertStore(store);
                CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", "BC");
                // The built path is discarded; only success matters, because a missing path throws
                // CertPathBuilderException.
                builder.build(params);
                return true;
            }
        } catch (CertPathBuilderException cpe) {
            cpe.printStackTrace();
        } catch (CertificateException ce) {
            ce.printStackTrace();
        } catch (NoSuchAlgorithmException ae) {
            ae.printStackTrace();
        } catch (NoSuchProviderException ne) {
            ne.printStackTrace();
        } catch (InvalidAlgorithmParameterException ie) {
            ie.printStackTrace();
        }
        return false;
    }
}
