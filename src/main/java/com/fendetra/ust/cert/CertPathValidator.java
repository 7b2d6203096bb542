/*
 * Checks arguments for certificate-path validation calls and passes them to the shared
 * justoolkit.instance, which does the work and holds the error state. The constructor refuses to
 * build an object unless that instance exists, and later methods use it without checking again.
 * Methods that take a policy accept only the six codes 1201 through 1206, and they check the
 * policy before any null argument. Failure messages come from the MESSAGES table, which is decoded
 * once when the class loads.
 */
package com.fendetra.ust.cert;

import com.fendetra.exception.CertPathValidateException;
import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

import java.security.cert.CertificateException;

public class CertPathValidator
{
  /**
   * Decoded message texts indexed by call site: 0 to 2 for the three OCSP data arrays, 3 for a bad
   * policy, 4 for environment data, 5 and 6 for the CA and root certificates, and 7 for the
   * certificate to verify.
   */
  private static final String[] MESSAGES;

  static
  {
    String[] encoded = { "", "", "", "", "", "", "", "" };
    MESSAGES = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++)
      MESSAGES[i] = decode(encoded[i]);
  }

  // Messages are stored XOR-masked with a repeating five-value key
  private static String decode(String encoded)
  {
    // Works on a copy of the characters, and the key position repeats every five characters, so
    // index 7 uses 7 % 5 = 2, which is key 40.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 98;
        break;
      case 1:
        key = 58;
        break;
      case 2:
        key = 40;
        break;
      case 3:
        key = 82;
        break;
      default:
        key = 43;
        break;
      }
      chars[i] = (char)(key ^ chars[i]);
    }
    // Interning makes equal decoded texts share one String instance.
    return new String(chars).intern();
  }

  public CertPathValidator()
    throws InitializeException
  {
    // Failing here lets the methods below use the instance without a null check.
    if (justoolkit.instance == null)
      throw new InitializeException();
  }

  public String getDebugErrorMSG()
    throws Exception
  {
    return justoolkit.instance.getDebugErrorMessage();
  }

  public int getErrorCode()
  {
    return justoolkit.instance.getErrorCode();
  }

  public String getErrorMSG()
    throws Exception
  {
    return justoolkit.instance.getErrorMessage();
  }

  public boolean setCACert(byte[] caCert)
    throws USToolkitException, NullPointerException, CertificateException
  {
    if (caCert == null)
      throw new NullPointerException(MESSAGES[5]);
    return justoolkit.instance.setCACert(caCert);
  }

  public boolean setCertVerifyEnv(int policy, byte[] envData)
    throws USToolkitException, NullPointerException
  {
    // Any policy outside 1201..1206, such as 1200 or 1207, is rejected with the MESSAGES[3] text
    // followed by the number, before envData is looked at.
    if ((policy != 1202) && (policy != 1205) && (policy != 1203) && (policy != 1204) && (policy != 1201) && (policy != 1206))
      throw new CertPathValidateException(new StringBuilder().append(MESSAGES[3]).append(policy).toString());
    if (envData == null)
      throw new NullPointerException(MESSAGES[4]);
    return justoolkit.instance.setCertVerifyEnv(policy, envData);
  }

  public boolean setCertVerifyEnvOCSP(int policy, byte[] firstData, byte[] secondData, byte[] thirdData, String ocspAddress, int ocspOption)
    throws USToolkitException, NullPointerException
  {
    if ((policy != 1202) && (policy != 1205) && (policy != 1203) && (policy != 1204) && (policy != 1201) && (policy != 1206))
      throw new CertPathValidateException(new StringBuilder().append(MESSAGES[3]).append(policy).toString());
    if (firstData == null)
      throw new NullPointerException(MESSAGES[1]);
    if (secondData == null)
      throw new NullPointerException(MESSAGES[2]);
    if (thirdData == null)
      throw new NullPointerException(MESSAGES[0]);
    // ocspAddress and ocspOption get no check here, unlike the policy and the three byte arrays.
    return justoolkit.instance.setCertVerifyEnvOCSP(policy, firstData, secondData, thirdData, ocspAddress, ocspOption);
  }

  public boolean setTrustRootCACert(byte[] rootCACert)
    throws USToolkitException, NullPointerException, CertificateException
  {
    if (rootCACert == null)
      throw new NullPointerException(MESSAGES[6]);
    return justoolkit.instance.setTrustRootCACert(rootCACert);
  }

  public boolean verifyCertificate(int policy, byte[] certificate)
    throws Exception
  {
    if ((policy != 1202) && (policy != 1205) && (policy != 1203) && (policy != 1204) && (policy != 1201) && (policy != 1206))
      throw new CertPathValidateException(new StringBuilder().append(MESSAGES[3]).append(policy).toString());
    if (certificate == null)
      throw new NullPointerException(MESSAGES[7]);
    // Bad arguments throw, while a valid call returns the toolkit's boolean unchanged.
    return justoolkit.instance.verifyCertificate(policy, certificate);
  }
}
