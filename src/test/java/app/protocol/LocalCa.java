package app.protocol;

import java.io.DataInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;

import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The CA's side of CMP over TCP (the framing that TcpClient speaks), for the tests that play a CA on
 * this machine: a framed answer, a framed request read back, and a certificate issued by "CN=CA,O=KICA,C=KR".
 */
public final class LocalCa {
    private LocalCa() {
    }

    public static byte[] frame(byte[] message) {
        byte[] out = new byte[5 + message.length];
        int length = message.length + 1;
        out[0] = (byte) (length >>> 24);
        out[1] = (byte) (length >>> 16);
        out[2] = (byte) (length >>> 8);
        out[3] = (byte) length;
        System.arraycopy(message, 0, out, 5, message.length);
        return out;
    }

    public static PKIMessage read(DataInputStream in) throws Exception {
        int length = in.readInt();
        in.readByte();
        byte[] message = new byte[length - 1];
        in.readFully(message);
        return PKIMessage.getInstance(message);
    }

    public static Certificate certificate(KeyPair pair, String subject) throws Exception {
        Date now = new Date();
        return Certificate.getInstance(new JcaX509v3CertificateBuilder(new X500Name("CN=CA,O=KICA,C=KR"),
                BigInteger.valueOf(7), now, new Date(now.getTime() + 86400000L), new X500Name(subject), pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded());
    }
}
