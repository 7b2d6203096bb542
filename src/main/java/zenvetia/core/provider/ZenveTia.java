package zenvetia.core.provider;

import java.security.Provider;
import java.security.Security;

/**
 * ZenveTia_advance 암호 모듈의 JCA Provider 입니다. 모듈의 동작 상태(Status_xxxx)를 함께 관리합니다.
 * Status_0002: 정상 동작 상태, Status_0005: 오류 상태.
 */
public final class ZenveTia extends Provider
{
    public static final String PROVIDER_NAME = "ZenveTia_advance";

    private static volatile String status = "Status_0002";

    public ZenveTia()
    {
        super(PROVIDER_NAME, "1.0", "ZenveTia_advance crypto provider");
        // Looked up by ZenveTiaCipher and SignatureBase through their class names.
        put("Cipher.RSA", "zenvetia.core.provider.rsa.RSA");
        put("Signature.SHA1withRSA", "zenvetia.core.provider.rsa.RSAwithSHA1");
        put("Signature.SHA256withRSA", "zenvetia.core.provider.rsa.RSAwithSHA2");
        put("Signature.MD5withRSA", "zenvetia.core.provider.rsa.RSAwithMD5");
        put("KeyPairGenerator.RSA", "zenvetia.core.provider.rsa.RSAKeyPairGenerator");
        // The RSA cipher rebuilds public keys through this provider's key factory, BouncyCastle's.
        put("KeyFactory.RSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi");
    }

    /** 모듈의 동작 상태를 설정합니다. */
    public static void setStatus(String newStatus)
    {
        status = newStatus;
    }

    /** 모듈의 현재 동작 상태를 돌려줍니다. */
    public static String getStatus()
    {
        return status;
    }

    /** Provider가 등록되어 있지 않으면 등록합니다. */
    public static synchronized void addProvider()
    {
        if (Security.getProvider(PROVIDER_NAME) == null)
        {
            Security.addProvider(new ZenveTia());
        }
    }
}
