package app.protocol;

import app.crypto.signature.GpkiVerifier;
import app.crypto.signature.ZenveTiaVerifier;

import androidx.appcompat.app.s_2;

import c6.CertificateHolder;

import j4.AlgorithmNames;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

import l3.Logger2;

import m8.Strings;

import n3.b0_2;
import n3.c0_2;
import n3.d0_2;
import n3.i_2;
import n3.k0;

import o3.n_2;
import o3.q_2;
import o3.r_2;
import o3.u_2;

import v3.k_2;

import z5.Verifier;

public final class ProtectedDataVerifier extends s_2 {
    public r_2 authInfo = null;

    public CertificateHolder keyInfo = null;

    public r_2 protectedInfo;

    public ProtectedDataVerifier(ProtectionConfig protectionConfig) {
        super(protectionConfig.password == null ? null : protectionConfig.password.getBytes());
    }

    public final void parse(byte[] data) {
        r_2 message;
        b0_2 primitive = new n3.e_2(data).b();
        if ((Object) primitive instanceof r_2) {
            message = (r_2) (Object) primitive;
        } else if (primitive instanceof i_2) {
            i_2 sequence = (i_2) primitive;
            message = new r_2();
            Enumeration elements = sequence.a.elements();
            message.a = q_2.f(elements.nextElement());
            message.b = n_2.e(elements.nextElement());
            while (elements.hasMoreElements()) {
                k0 tagged = (k0) elements.nextElement();
                if (tagged.a == 0) {
                    message.c = n3.r_2.i(tagged.i());
                } else {
                    message.d = i_2.i(tagged, true);
                }
            }

        } else {
            String text = Strings.concatValue("Invalid object: ", primitive);
            throw new IllegalArgumentException(text);
        }

        this.protectedInfo = message;
    }

    public final void verifySignature() {
        Object obj;
        q_2 header = this.protectedInfo.a;
        y3.a_2 algorithm = header.e;
        if (algorithm == null) {
            if (this.protectedInfo.c == null) {
                verifyNonce();
                n_2 body = this.protectedInfo.b;
                // Body type 23 carries an error message; a non-zero status fails.
                if (body.a == 23) {
                    u_2 statusInfo = o3.i_2.e(body.b).a;
                    kotlinx.coroutines.internal.a_2 status = new kotlinx.coroutines.internal.a_2(statusInfo);
                    if (status.b != 0) {
                        String text = status.toString();
                        throw new IllegalStateException(text);
                    }
                }
                throw new IllegalStateException("protection verify failure!");
            }
            verifyMac();
        } else {
            n3.g_2 algorithmOid = header.e.a;
            c0_2 macOid = k_2.K0;
            if (algorithmOid.equals(macOid)) {
                verifyMac();
            } else {
                n3.g_2 signatureAlgorithmOid = header.e.a;
                c0_2 signatureOid = k_2.l0;
                if (signatureAlgorithmOid.equals(signatureOid)) {
                    Object sharedLogger = Verifier.logger;
                    String algorithmName = AlgorithmNames.fromOid(signatureOid.a);
                    Verifier verifier = new Verifier();
                    verifier.engine = null;
                    if (this.keyInfo.getType().equals("NPKI")) {
                        obj = new ZenveTiaVerifier(algorithmName);
                    } else if (this.keyInfo.getType().equals("EPKI")) {
                        obj = new ZenveTiaVerifier(algorithmName);
                    } else if (this.keyInfo.getType().equals("HSM")) {
                        obj = new ZenveTiaVerifier(algorithmName);
                    } else if (this.keyInfo.getType().equals("GPKI")) {
                        obj = new GpkiVerifier();
                        ((GpkiVerifier) obj).signature = null;
                        ((GpkiVerifier) obj).algorithm = "SHA1withRSA";
                        ((GpkiVerifier) obj).buffer = new ByteArrayOutputStream();
                        ((GpkiVerifier) obj).algorithm = algorithmName;
                    } else {
                        obj = null;
                    }
                    verifier.engine = (android.support.v4.media.session.f_2) obj;
                    CertificateHolder certificate = this.keyInfo;
                    android.support.v4.media.session.f_2 engine = verifier.engine;
                    if (engine == null) {
                        throw new IllegalStateException("not supported key type: ".concat(certificate.getType()));
                    }
                    engine.u(certificate);
                    r_2 info = this.protectedInfo;
                    byte[] content = s_2.j(info.a, info.b);
                    if (verifier.engine != null) {
                        Logger2 logger = Verifier.logger;
                        if (2 >= logger.level && content != null) {
                            logger.debug("Data Length : " + content.length);
                        }
                        verifier.engine.v(content);
                        byte[] signature = this.protectedInfo.c.a;
                        android.support.v4.media.session.f_2 checker = verifier.engine;
                        if (checker != null) {
                            checker.w(signature);
                            System.out.println("Signature Verify Success!");
                        } else {
                            throw new IllegalStateException("not initialized!!");
                        }
                    } else {
                        throw new IllegalStateException("not initialized!!");
                    }

                    verifyNonce();
                    n_2 body = this.protectedInfo.b;
                    if (body.a == 23) {
                        u_2 statusInfo = o3.i_2.e(body.b).a;
                        kotlinx.coroutines.internal.a_2 status = new kotlinx.coroutines.internal.a_2(statusInfo);

                        if (status.b != 0) {
                            String text = status.toString();
                            throw new IllegalStateException(text);
                        }
                    }
                    return;


                }
                StringBuilder sb = new StringBuilder("cannot supported protection algorithm. oid=");
                sb.append(this.protectedInfo.a.e.a.a);
                throw new IllegalArgumentException(sb.toString());
            }
        }

        verifyNonce();
        n_2 body = this.protectedInfo.b;
        if (body.a == 23) {
            u_2 statusInfo = o3.i_2.e(body.b).a;
            kotlinx.coroutines.internal.a_2 status = new kotlinx.coroutines.internal.a_2(statusInfo);
            if (status.b != 0) {
                String text = status.toString();
                throw new IllegalStateException(text);
            }
        }

    }

    public final void verifyMac() {
        byte[] expected = g(protectedInfo.a, protectedInfo.b);
        byte[] actual = this.protectedInfo.c.a;

        boolean matches = expected.length == actual.length;

        for (int i = 0; matches && i < expected.length; i++) {
            if (expected[i] != actual[i]) {
                matches = false;
            }
        }
        if (matches) {
            System.out.println("Mac Verify Success!");
        } else {
            throw new IllegalStateException("protection verify failure!");
        }
    }

    public final void verifyNonce() {
        r_2 request = this.authInfo;
        if (request != null) {
            d0_2 requestNonce = request.a.i;

            if (requestNonce != null) {
                byte[] sent = requestNonce.i();
                byte[] received = this.protectedInfo.a.j.i();

                boolean matches = sent.length == received.length;
                for (int i = 0; matches && i < sent.length; i++) {
                    if (sent[i] != received[i]) {
                        matches = false;
                    }
                }
                if (matches) {
                    System.out.println("Nonce Verify Success!");
                } else {
                    throw new IllegalStateException("Nonce Verify Failure!");
                }
            }
        }
    }
}
