package app.protocol;

import androidx.appcompat.app.s_2;

import c6.CertificateHolder;
import c6.KeyParams;

import j4.AlgorithmNames;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import n3.c0_2;
import n3.d0_2;
import n3.g0_2;
import n3.k0;
import n3.w_2;
import n3.y_2;

import o3.n_2;
import o3.q_2;
import o3.r_2;

import v3.k_2;

import y3.j_2;
import y3.x_2;

import z5.SignatureBase;
import z5.Signer;

public final class ProtectedContentBuilder extends s_2 {
    public j_2 authAttributes;

    public d0_2 certId;
    public y_2 extensions;
    public j_2 unauthAttributes;

    public d0_2 keyId;

    public d0_2 nonce;

    public w_2 signingTime;

    public n_2 protectionInfo;

    public ProtectedContentBuilder(String password) {
        super(password == null ? null : password.getBytes());
        this.extensions = new y_2(0);
    }

    public ProtectedContentBuilder(Object source) {
        super(source);
    }

    public static void addTagged(n3.c_2 vector, int tag, n3.b_2 value) {
        if (value != null) {
            vector.a(new k0(true, tag, value));
        }
    }

    public final r_2 buildMacProtected() {
        q_2 buildProtectionInfo = buildProtectionInfo();
        r_2 attrs = new r_2();
        attrs.a = buildProtectionInfo;
        n_2 info = this.protectionInfo;

        attrs.b = info;

        r_2 pkiRequest = attrs;
        pkiRequest.c = new n3.r_2(g(buildProtectionInfo, info), 0);
        return pkiRequest;
    }

    public final r_2 buildSignedProtected(KeyParams keyParams) {
        q_2 buildProtectionInfo = buildProtectionInfo();
        r_2 attrs = new r_2();
        attrs.a = buildProtectionInfo;
        n_2 info = this.protectionInfo;
        attrs.b = info;
        r_2 pkiRequest = attrs;
        if ((y3.a_2) this.b == null) {
            c0_2 defaultOid = k_2.p0;
            this.b = new y3.a_2(defaultOid);
        }
        Signer signer = new Signer(AlgorithmNames.fromOid(((y3.a_2) this.b).a.a));
        signer.init(keyParams);
        byte[] signature = s_2.j(buildProtectionInfo, info);

        SignatureBase signatureWrapper = signer.signature;
        if (signatureWrapper != null) {
            signatureWrapper.engineUpdate(signature);
            SignatureBase signingEngine = signer.signature;
            if (signingEngine != null) {
                byte[] signature2 = signingEngine.engineSign();
                pkiRequest.c = new n3.r_2(signature2, 0);
                return pkiRequest;
            }
            throw new IllegalStateException("not initialized!!");
        }
        throw new IllegalStateException("not initialized!!");
    }

    public final q_2 buildProtectionInfo() {
        n3.c_2 vector = new n3.c_2(0);
        vector.a(this.extensions);
        vector.a(this.authAttributes);
        vector.a(this.unauthAttributes);
        addTagged(vector, 0, this.signingTime);
        addTagged(vector, 1, (y3.a_2) this.b);
        addTagged(vector, 2, this.nonce);
        addTagged(vector, 5, this.keyId);
        addTagged(vector, 6, this.certId);
        return q_2.f(new g0_2(vector));
    }

    public final void setSigningTime(Date date) {
        if (date == null) {
            this.signingTime = null;
            return;
        }
        w_2 time = new w_2();
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        format.setTimeZone(new SimpleTimeZone(0, "Z"));
        time.a = format.format(date);
        this.signingTime = time;
    }

    public final void setAlgorithm(c0_2 oid) {
        this.b = new y3.a_2(oid);
    }

    public final void resetUnsignedAttrs() {
        this.unauthAttributes = new j_2();
    }

    public final void setCertificate(CertificateHolder certificate) {
        this.authAttributes = new j_2(4, new x_2(certificate.getSubject()));
    }

    public final void setNonce(byte[] bytes) {
        this.nonce = new d0_2(bytes);
    }
}
