/*
 * Verifies a CMS SignedData blob and returns the content it signs. The constructor keeps the blob
 * and, when a file descriptor is given, reads detached content from it. getPlainData parses the
 * blob, with that content when there is any, checks each signer against its certificate embedded
 * in the blob, and remembers the certificate that verified, so getX509Certificate returns it only
 * after a successful getPlainData.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.common.utils.FileUtil;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

import helper.KeyUtil;

public class P7Verify {
    private static final String TAG = P7Verify.class.getSimpleName();
    private byte[] mP7SignedData;
    private byte[] mPlainData;
    private X509Certificate mX509Certificate;

    public P7Verify(byte[] p7SignedData, ParcelFileDescriptor pfd) {
        mP7SignedData = p7SignedData;
        if (pfd != null) {
            PSLog.d(TAG, "p7verify large data");
            mPlainData = FileUtil.readPacelFd(pfd);
        }
    }

    /**
     * Returns an empty array for a missing blob, a signer without an embedded certificate, or a
     * crypto error. It returns null when there are no signers or none verifies. When several
     * signers verify, the last one sets the certificate.
     */
    public byte[] getPlainData() {
        byte[] plainData = null;
        CMSSignedData cmsSignedData;
        Store<X509CertificateHolder> certs;

        if (mP7SignedData == null || mP7SignedData.length == 0) {
            PSLog.e(TAG, "p7SignedData error");
            return new byte[0];
        }

        PSLog.v(TAG, "p7v");
        Security.addProvider(new BouncyCastleProvider());

        try {
            // External content is used only when it was read and is not empty; otherwise the
            // content must be encapsulated in the blob.
            if(mPlainData != null && mPlainData.length > 0) {
                CMSProcessableByteArray data = new CMSProcessableByteArray(mPlainData);
                cmsSignedData = new CMSSignedData(data, mP7SignedData);
            } else {
                cmsSignedData = new CMSSignedData(mP7SignedData);
            }

            certs = cmsSignedData.getCertificates();
            SignerInformationStore signedData = cmsSignedData.getSignerInfos();

            for(SignerInformation signer : new ArrayList<SignerInformation>(signedData.getSigners())) {
                // The signer's certificate is looked up among those embedded in the blob by the
                // signer id; only the first match is used.
                Iterator<X509CertificateHolder> matches = certs.getMatches(signer.getSID()).iterator();
                if (!matches.hasNext()) {
                    PSLog.e(TAG, "signer certificate not found");
                    return new byte[0];
                }
                X509CertificateHolder x509CertHolder = matches.next();
                // converts the certificate holder into an X509Certificate
                X509Certificate x509Certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509CertHolder);

                // builds the value the signer is verified against
                if(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(x509Certificate))) {
                    PSLog.v(TAG, "verify success");
                    mX509Certificate = x509Certificate;
                    plainData = (byte[]) cmsSignedData.getSignedContent().getContent();
                } else {
                    PSLog.e(TAG, "verify fail");
                }
            }
        } catch (CMSException | CertificateException | OperatorCreationException e) {
            KeyUtil.logException(e, new StringBuilder("crypto engine error. "), TAG);
            return new byte[0];
        }

        return plainData;
    }

    public X509Certificate getX509Certificate() {
        return mX509Certificate;
    }
}
