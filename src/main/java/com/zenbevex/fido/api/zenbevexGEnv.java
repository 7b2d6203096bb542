/*
 * Holds shared static settings: charset names, default certificate and private-key file names and
 * extensions, and a hash-strength flag, plus a guard that runs initialize once per class loader.
 */
package com.zenbevex.fido.api;

public class zenbevexGEnv
{
    public static boolean isSet = false;

    public static final String CHARSET_EUCKR = "EUC-KR";
    public static final String CHARSET_UTF8 = "UTF-8";

    public static String KmCertName = "kmCert";
    public static String SignCertName = "signCert";
    public static String KmPriKeyName = "kmPri";
    public static String SignPriKeyName = "signPri";

    public static String CertExtName = "der";
    public static String PriKeyExtName = "key";
    public static boolean AllowHashStrength = false;

    /**
     * Both methods are synchronized on the class, so concurrent first callers run initialize at
     * most once, and later calls return at once.
     */
    protected static synchronized void ensureInitialized()
            throws zenbevexGEnvException
    {
        if (!isSet)
        {
            initialize();

            isSet = true;
        }
    }

    private static synchronized void initialize()
            throws zenbevexGEnvException
    {
        if (!isSet)
        {
            isSet = true;
        }
    }
}
