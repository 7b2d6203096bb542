/*
 * Wraps one certificate loaded into the shared justoolkit.instance. The constructor stores the
 * encoded bytes and the native handle returned by loadCertificate, and each getter passes that
 * handle to the toolkit to read one field or extension. Finalize releases the handle and clears
 * both fields, so it must be the last call, and getters called afterwards pass a handle of 0.
 * Error codes and messages are read from the toolkit instance, not from this object. The
 * constructor and the six-argument verifyVID each flip one of two static flags, stateFlag here and
 * USToolkitException.debugFlag, depending on the other's value.
 */
package com.fendetra.ust.cert;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

import javax.security.cert.CertificateException;

public class X509Certificate
{
  /**
   * Public and static, so all instances share it and any class can write it; in this file only the
   * six-argument verifyVID writes it.
   */
  public static boolean stateFlag;
  /**
   * Messages for verifyVID argument failures: 0 for vidData, 1 for idData, 2 for idText.
   */
  private static final String[] MESSAGES;
  /**
   * Handle from loadCertificate, where 0 means nothing loaded or already freed; Finalize tests it
   * to decide whether to free.
   */
  private long nativeHandle = 0L;
  /**
   * Holds the caller's own array, so later changes to that array show up in getCertificate and
   * getX509Certificate.
   */
  private byte[] certificateBytes = null;

  static
  {
    String[] encoded = { "", "", "" };
    MESSAGES = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++)
      MESSAGES[i] = decode(encoded[i]);
  }

  // Messages are stored XOR-masked with a repeating five-value key
  private static String decode(String encoded)
  {
    // Same scheme as in CertPathValidator but with other keys, so index 8 gives 8 % 5 = 3, which
    // is key 95.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 20;
        break;
      case 1:
        key = 52;
        break;
      case 2:
        key = 20;
        break;
      case 3:
        key = 95;
        break;
      default:
        key = 11;
        break;
      }
      chars[i] = (char)(key ^ chars[i]);
    }
    return new String(chars).intern();
  }

  public X509Certificate(byte[] certificate)
    throws Exception
  {
    // Read before loading, so the toggle below uses the value seen at entry even if it changes
    // meanwhile.
    boolean flag = stateFlag;
    if (justoolkit.instance == null)
      throw new InitializeException();
    try
    {
      // The bytes are stored before the load, but if loadCertificate throws, the exception
      // propagates and no object is returned.
      this.certificateBytes = certificate;
      this.nativeHandle = justoolkit.instance.loadCertificate(certificate);
    }
    catch (Exception e)
    {
      throw e;
    }
    // Toggle the shared flag when this class's flag was set
    if (flag)
      USToolkitException.debugFlag = !USToolkitException.debugFlag;
  }

  public void Finalize()
    throws Exception
  {
    try
    {
      // This guard makes a second call do nothing rather than free the same handle twice.
      if (this.nativeHandle != 0L)
      {
        justoolkit.instance.freeCertificate(this.nativeHandle);
        this.nativeHandle = 0L;
        // Cleared together with the handle, so getCertificate returns null after this.
        this.certificateBytes = null;
      }
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  public String getAuthorityInformationAccess()
    throws Exception
  {
    return justoolkit.instance.getAuthorityInformationAccess(this.nativeHandle);
  }

  public String getAuthorityKeyIdentifier()
    throws Exception
  {
    return justoolkit.instance.getAuthorityKeyIdentifier(this.nativeHandle);
  }

  public String getAuthorityKeyIdentifierInfo()
    throws Exception
  {
    return justoolkit.instance.getAuthorityKeyIdentifierInfo(this.nativeHandle);
  }

  public String getBasicConstraints()
    throws Exception
  {
    return justoolkit.instance.getBasicConstraints(this.nativeHandle);
  }

  public String getCRLDP()
    throws Exception
  {
    return justoolkit.instance.getCRLDP(this.nativeHandle);
  }

  public String getCertCPS()
    throws Exception
  {
    return justoolkit.instance.getCertCPS(this.nativeHandle);
  }

  public String getCertPolicy()
    throws Exception
  {
    return justoolkit.instance.getCertPolicy(this.nativeHandle);
  }

  public String getCertUserNotice()
    throws Exception
  {
    return justoolkit.instance.getCertUserNotice(this.nativeHandle);
  }

  public String getCertValidityNotAfter()
    throws Exception
  {
    return justoolkit.instance.getCertValidityNotAfter(this.nativeHandle);
  }

  public String getCertValidityNotBefore()
    throws Exception
  {
    return justoolkit.instance.getCertValidityNotBefore(this.nativeHandle);
  }

  public byte[] getCertificate()
  {
    // Returns the stored array itself, not a copy.
    return this.certificateBytes;
  }

  public String getDebugErrorMSG()
    throws Exception
  {
    return justoolkit.instance.getDebugErrorMessage();
  }

  public int getErrorCode()
  {
    // Read from the toolkit instance, not from this certificate object.
    return justoolkit.instance.getErrorCode();
  }

  public String getErrorMSG()
    throws Exception
  {
    return justoolkit.instance.getErrorMessage();
  }

  public boolean getIsCA()
    throws Exception
  {
    try
    {
      // Only a flag value of exactly 1 means CA, and 0 or any other value gives false.
      if (justoolkit.instance.getCAFlag(this.nativeHandle) == 1)
        return true;
      return false;
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  public String getIssuerDN()
    throws Exception
  {
    return justoolkit.instance.getIssuerDN(this.nativeHandle);
  }

  public String getKeyUsage()
    throws Exception
  {
    return justoolkit.instance.getKeyUsage(this.nativeHandle);
  }

  public String getOCSPAddr()
    throws Exception
  {
    return justoolkit.instance.getOCSPAddr(this.nativeHandle);
  }

  public int getPathLength()
    throws Exception
  {
    return justoolkit.instance.getPathLength(this.nativeHandle);
  }

  public byte[] getPublicKey()
    throws Exception
  {
    return justoolkit.instance.getPublicKey(this.nativeHandle);
  }

  public String getPublicKeyAlgorithm()
    throws Exception
  {
    return justoolkit.instance.getPublicKeyAlgorithm(this.nativeHandle);
  }

  public int getPublicKeyAlgorithmType()
    throws Exception
  {
    return justoolkit.instance.getPublicKeyAlgorithmType(this.nativeHandle);
  }

  public String getPublicKeyInfo()
    throws Exception
  {
    return justoolkit.instance.getPublicKeyInfo(this.nativeHandle);
  }

  public String getSerial()
    throws Exception
  {
    return justoolkit.instance.getSerial(this.nativeHandle);
  }

  public String getSignatureAlgorithm()
    throws Exception
  {
    return justoolkit.instance.getSignatureAlgorithm(this.nativeHandle);
  }

  public String getSubjectAltName()
    throws Exception
  {
    return justoolkit.instance.getSubjectAltName(this.nativeHandle);
  }

  public String getSubjectDN()
    throws Exception
  {
    return justoolkit.instance.getSubjectDN(this.nativeHandle);
  }

  public String getSubjectKeyIdentifier()
    throws Exception
  {
    return justoolkit.instance.getSubjectKeyIdentifier(this.nativeHandle);
  }

  public String getVersion()
    throws Exception
  {
    return justoolkit.instance.getVersion(this.nativeHandle);
  }

  public javax.security.cert.X509Certificate getX509Certificate()
    throws CertificateException
  {
    // Parses the stored bytes with the javax.security.cert API on each call, with no caching.
    return javax.security.cert.X509Certificate.getInstance(this.certificateBytes);
  }

  public boolean verifyVID(byte[] vidData, byte[] idData, String idText)
    throws USToolkitException, NullPointerException
  {
    // An empty array is rejected like null, and the checks run in argument order, so the first bad
    // argument decides the message.
    if ((vidData == null) || (vidData.length == 0))
      throw new NullPointerException(MESSAGES[0]);
    if ((idData == null) || (idData.length == 0))
      throw new NullPointerException(MESSAGES[1]);
    if ((idText == null) || (idText.length() == 0))
      throw new NullPointerException(MESSAGES[2]);
    return justoolkit.instance.verifyVID(vidData, idData, idText);
  }

  public boolean verifyVID(byte[] vidData, byte[] idData, String idText, byte[] ignoredFirst, byte[] ignoredSecond, byte[] ignoredThird)
    throws USToolkitException, NullPointerException
  {
    // Captured before verification, so the new value depends on stateFlag at entry; if a check or
    // the verify call throws, stateFlag is left untouched.
    boolean flag = stateFlag;
    if ((vidData == null) || (vidData.length == 0))
      throw new NullPointerException(MESSAGES[0]);
    if ((idData == null) || (idData.length == 0))
      throw new NullPointerException(MESSAGES[1]);
    if ((idText == null) || (idText.length() == 0))
      throw new NullPointerException(MESSAGES[2]);
    // Returned as is, whether or not the flag changes below.
    boolean bool = justoolkit.instance.verifyVID(vidData, idData, idText);
    // Invert this class's flag when the shared flag is set
    if (USToolkitException.debugFlag)
      stateFlag = !flag;
    return bool;
  }
}
