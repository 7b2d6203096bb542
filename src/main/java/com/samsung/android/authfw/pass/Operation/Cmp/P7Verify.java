package com.samsung.android.authfw.pass.Operation.Cmp;

import android.os.ParcelFileDescriptor;

import cms.CmsException;
import cms.CmsSignedData;
import cms.CmsUtils;
import cms.SignerInformation;

import com.samsung.android.authfw.common.utils.FileUtil;
import com.samsung.android.authfw.pass.logger.PSLog;

import content.MessageDigestHolder;

import factory.ProviderFactory;

import helper.CertificateHelper;

import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import operator.SigningException;

import provider.CryptoProvider;

import signed.SignedData;

import store.CertificateStore;

import helper.KeyUtil;

import app.wrapper.EncodedWrapper;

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

    public byte[] getPlainData() {
        byte[] plainData = null;
        CmsSignedData cmsSignedData;
        CertificateStore certs;

        if (mP7SignedData == null || mP7SignedData.length == 0) {
            PSLog.e(TAG, "p7SignedData error");
            return new byte[0];
        }

        PSLog.v(TAG, "p7v");
        Security.addProvider(new CryptoProvider());

        try {
            if(mPlainData != null && mPlainData.length > 0) {
                MessageDigestHolder data = new MessageDigestHolder(mPlainData);
                cmsSignedData = new CmsSignedData(data, CmsUtils.fromBytes(mP7SignedData));
            } else {
                cmsSignedData = new CmsSignedData(mP7SignedData);
            }

            certs = cmsSignedData.getCertificates();
            SignedData signedData = cmsSignedData.getSignerInfos();

            for(SignerInformation signer : new ArrayList<SignerInformation>(signedData.signers)) {
                EncodedWrapper x509CertHolder = (EncodedWrapper) certs.getMatches(signer.sid).iterator().next();
                // mode 5: converts the certificate holder into an X509Certificate
                CertificateHelper certHelper = new CertificateHelper((byte) 0, 5);
                certHelper.factory = new ProviderFactory();
                mX509Certificate = certHelper.convert(x509CertHolder);

                // mode 9: builds the value the signer is verified against
                CertificateHelper idHelper = new CertificateHelper((byte) 0, 9);
                idHelper.factory = new ProviderFactory();

                if(signer.verify(idHelper.getFingerprint(mX509Certificate))) {
                    PSLog.v(TAG, "verify success");
                    plainData = (byte[]) cmsSignedData.signedContent.getContent();
                } else {
                    PSLog.e(TAG, "verify fail");
                }
            }
        } catch (CmsException | CertificateException | SigningException e) {
            KeyUtil.logException(e, new StringBuilder("crypto engine error. "), TAG);
            return new byte[0];
        }

        return plainData;
    }

    public X509Certificate getX509Certificate() {
        return mX509Certificate;
    }
}
