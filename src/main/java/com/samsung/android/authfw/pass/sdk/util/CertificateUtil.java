/*
 * Extracts details from X.509 certificates with static helpers that keep no state between calls.
 * The helpers sort a subject DN into an issuer label, display name or numeric code by substring
 * matching, reshape date and DN strings, and read a policy identifier from an extension. The value
 * path runs getVid or getVirtualId to getVidClass, then getSubjectAlternativeNames, then
 * getUserInfo, then Vid.getInstance, and each step returns null or throws when a level is missing.
 * CertificateFilter is a separate mutable holder that none of these helpers read.
 */
package com.samsung.android.authfw.pass.sdk.util;

import ab.a1_2;
import ab.d1_2;
import ab.d_2;
import ab.e_2;
import ab.f1_2;
import ab.i_2;
import ab.m_2;
import ab.n_2;
import ab.q_2;
import ab.t_2;
import ab.x0_2;
import ab.x_2;

import android.util.Log;

import db.a_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import qb.l_2;
import qb.s_2;
import qb.u_2;

public class CertificateUtil {
  private static final String TAG = CertificateUtil.class.getSimpleName();

  /**
   * Each code is a distinct power of two. FendeTra, SignKorea, "test" and a null certificate all
   * map to 0.
   */
  public static int getCaCode(X509Certificate x509Certificate) {
    if (x509Certificate == null) {
      Log.e(TAG, "cert is null");
      return 0;
    }
    // The subject DN is lowercased twice, once here and again inside getCaName. A subject whose DN
    // is empty gives a null name, which fails every equals test and falls through to 0.
    String caName = getCaName(getLowerCaseDnName(x509Certificate.getSubjectDN().getName()));
    if ("KICA".equals(caName)) {
      return 1;
    }

    if ("NCASign".equals(caName)) {
      return 8;
    }

    if ("TradeSign".equals(caName)) {
      return 16;
    }

    if ("zenbevex".equals(caName)) {
      return 32;
    }

    return 0;
  }

  public static String getCaName(String str) {
    if (str == null || str.length() == 0) {
      Log.e(TAG, "dnName is null");
      return null;
    } else {
      // Checks run in a fixed order and the first match wins, so a DN with several "o=" parts
      // resolves to whichever organisation is tested earliest. Any non-empty DN with no known
      // organisation gets "test", never null.
      str = str.toLowerCase(Locale.KOREA);

      if (str.contains("o=kica") || str.contains("o=korea information certificate authority")) {
        return "KICA";
      }

      if (str.contains("o=fendetra")) {
        return "FendeTra";
      }

      if (str.contains("o=ncasign")) {
        return "NCASign";
      }

      if (str.contains("o=signkorea")) {
        return "SignKorea";
      }

      if (str.contains("o=tradesign")) {
        return "TradeSign";
      }

      if (str.contains("o=zenbevex")) {
        return "zenbevex";
      }

      return "test";
    }
  }

  public static String getCertOrg(String str) {
    // Uses the same substrings in the same order as getCaName but yields a display name, and gives
    // null rather than a fallback when nothing matches.
    str = str.toLowerCase(Locale.KOREA);
    String certOrg;
    if (str.contains("o=kica") || str.contains("o=korea information certificate authority")) {
      certOrg = "한국정보인증";
    } else if (str.contains("o=fendetra")) {
      certOrg = "한국전자인증";
    } else if (str.contains("o=ncasign")) {
      certOrg = "한국전산원";
    } else if (str.contains("o=signkorea")) {
      certOrg = "코스콤";
    } else if (str.contains("o=tradesign")) {
      certOrg = "KTNET";
    } else if (str.contains("o=zenbevex")) {
      certOrg = "금융결제원";
    } else {
      certOrg = null;
    }

    return certOrg;
  }

  public static String getDate(String str) {
    Date date = null;
    try {
      // The input must be the compact form yyyyMMddHHmmss, and the output is the same instant as
      // yyyy-MM-dd HH:mm:ss, both read in the default time zone.
      date = (new SimpleDateFormat("yyyyMMddHHmmss")).parse(str);
    } catch (ParseException e) {

    }
    return
        (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
  }

  public static String getLastDate(String str) {
    String lastDate = "";
    try {
      // expires 부분 세팅
      lastDate = str.substring(0, 4) + "년";
      lastDate = lastDate + str.substring(4, 6) + "월";
      lastDate = lastDate + str.substring(6, 8) + "일 까지 유효함";
    } catch (Exception e) {
      lastDate = "";
    }
    return lastDate;
  }

  public static String getLowerCaseDnName(String str) {
    // The replacements are plain, case-sensitive substring swaps across the whole string, values
    // included. Only fully uppercase keys change, so a mixed-case key like "Cn=" stays as it is.
    return str.replace("CN=", "cn=")
        .replace("OU=", "ou=")
        .replace("O=", "o=")
        .replace("C=", "c=")
        .replace("L=", "l=")
        .replace("ST=", "st=");
  }

  public static String getName(String str) {
    String name;
    try {
      if (str.startsWith("CN=")) {
        // The name runs from just after the key to the first comma anywhere in the string, so
        // "CN=abc,OU=x" yields "abc". Any exception from substring or a null input makes the
        // method return null.
        name = str.substring(str.indexOf("CN=") + 3, str.indexOf(","));
      } else {
        name = str.substring(str.indexOf("cn=") + 3, str.indexOf(","));
      }

      return name;
    } catch (Exception e) {
      name = null;
    }
    return name;
  }

  public static String getPolicyOid(X509Certificate x509Certificate) {
    String str = null;

    // Returns null, with a log entry, when the extension is absent or either parse throws
    // IOException. A nested element count outside 1..2 throws IllegalArgumentException instead.
    byte[] extensionValue = x509Certificate.getExtensionValue(s_2.a.a);
    if (extensionValue == null) {
      Log.e(TAG, "policy extension is null");
      return str;
    }
    n_2 definiteOctetString;
    t_2 instance;
    l_2 instance2;
    try {
      // The extension bytes are parsed twice: first into an x0_2 whose field a holds inner bytes,
      // and then those inner bytes into a t_2.
      definiteOctetString = (x0_2) (new i_2(new ByteArrayInputStream(extensionValue))).f();
    } catch (IOException e) {
      Log.e(TAG, "oct error");
      return str;
    }

    try {
      byte[] octets = definiteOctetString.a;
      instance = (t_2) (new i_2(new ByteArrayInputStream(octets))).f();
    } catch (IOException e) {
      Log.e(TAG, "seq error");
      return str;
    }

    t_2 instance3 = (t_2) instance.w(0);
    // Element 0 is used as an l_2 when it already is one. Otherwise it is rebuilt from its own
    // elements 0 and 1, and field a of its first element is returned.
    if (instance3 != null && !((Object) instance3 instanceof l_2)) {
      t_2 instance4 = t_2.v(instance3);
      instance2 = new l_2();
      if (instance4.size() < 1 || instance4.size() > 2) {
        throw new IllegalArgumentException("Bad sequence size: " + instance4.size());
      } else {
        instance2.a = m_2.x(instance4.w(0));
        if (instance4.size() > 1) {
          instance2.b = t_2.v(instance4.w(1));
        }
        str = instance2.a.a;
        return str;
      }
    }

    instance2 = (l_2) (Object) instance3;
    str = instance2.a.a;
    return str;
  }

  // 인증서의 subject alternative name 정보를 추출
  private static Collection<Object> getSubjectAlternativeNames(X509Certificate x509Certificate) throws CertificateParsingException {
    // SubjectAltName ::= GeneralNames
    // GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
    //
    // GeneralName ::= CHOICE {
    //   otherName                       [0]     OtherName,
    //   rfc822Name                      [1]     IA5String,
    //   dNSName                         [2]     IA5String,
    //   x400Address                     [3]     ORAddress,
    //   directoryName                   [4]     Name,
    //   ediPartyName                    [5]     EDIPartyName,
    //   uniformResourceIdentifier       [6]     IA5String,
    //   iPAddress                       [7]     OCTET STRING,
    //   registeredID                    [8]     OBJECT IDENTIFIER}
    //
    // OtherName ::= SEQUENCE {
    //   type-id    OBJECT IDENTIFIER,
    //   value      [0] EXPLICIT ANY DEFINED BY type-id }
    //
    // EDIPartyName ::= SEQUENCE {
    //   nameAssigner            [0]     DirectoryString OPTIONAL,
    //   partyName               [1]     DirectoryString }
    Throwable cause;
    try {
      ArrayList arrayList = new ArrayList();
      // Any failure here, including an absent extension or an unexpected cast, is caught below and
      // rethrown as CertificateParsingException carrying the original message.
      byte[] extensionValue = x509Certificate.getExtensionValue(qb.t_2.a.a);

      Enumeration objects =
          t_2.v(
              new i_2(((n_2) new i_2(extensionValue).f()).w()).f()).x();
      while (objects.hasMoreElements()) {
        qb.i_2 instance = qb.i_2.n(objects.nextElement());
        // Each entry is a two-item list holding the integer tag followed by the value. The result
        // keeps certificate order and cannot be modified.
        ArrayList entry = new ArrayList();
        entry.add(Integer.valueOf(instance.b));
        int i = instance.b;
        d_2 encodable = instance.a;
        // Tags 0-3 and 5-6 keep the raw object. Tag 4 stores the text of u_2.p, tag 7 stores the
        // bytes from n_2.v(...).w(), and tag 8 stores field a of m_2.x. Any other tag aborts the
        // whole collection.
        switch (i) {
          case 0:
          case 3:
          case 5:
            entry.add(encodable);
            break;
          case 1:
          case 2:
          case 6:
            entry.add(encodable);
            break;
          case 4:
            entry.add(u_2.p(encodable).toString());
            break;
          case 7:
            entry.add(n_2.v(encodable).w());
            break;
          case 8:
            entry.add(m_2.x(encodable).a);
            break;
          default:
            throw new IOException("tag error:" + i);
        }
        arrayList.add(entry);
      }
      return Collections.unmodifiableCollection(arrayList);
    } catch (Exception e) {
      cause = e;
    }
    throw new CertificateParsingException(cause.getMessage());
  }

  private static a_2[] getUserInfo(t_2 sequence) {
    f1_2 instance;
    // The first element is only type-checked and logged. The attributes come from the second
    // element, and each entry there is either taken as an a_2 or built from its elements 0 and 1.
    // The result is null when there is no second element or when it is empty.
    Enumeration objects = sequence.x();
    if (objects.hasMoreElements()) {
      Object nextElement = objects.nextElement();
      if (nextElement == null || (nextElement instanceof f1_2)) {
        instance = (f1_2) nextElement;
      } else if (nextElement instanceof byte[]) {
        try {
          instance = (f1_2) ab.s_2.q((byte[]) nextElement);
        } catch (Exception e) {
          throw new IllegalArgumentException("encoding error in getInstance: " + e.toString());
        }
      } else {
        throw new IllegalArgumentException("illegal object in getInstance: " + nextElement.getClass().getName());
      }
      SdkLog.v(TAG, "AttributeTypeAndValue " + instance);
    }
    a_2[] rdnArr = null;
    if (objects.hasMoreElements()) {
      t_2 rdn = (t_2) objects.nextElement();
      if (rdn.size() < 1) {
        Log.e(TAG, "atts size error");
        return null;
      }
      rdnArr = new a_2[rdn.size()];
      for (int i = 0; i < rdn.size(); i++) {
        d_2 object = rdn.w(i);
        a_2 attribute;
        if (object instanceof a_2) {
          attribute = (a_2) object;
        } else if (object != null) {
          t_2 seq = t_2.v(object);
          attribute = new a_2();
          attribute.a = (m_2) seq.w(0);
          attribute.b = seq.w(1);
        } else {
          attribute = null;
        }

        rdnArr[i] = attribute;
      }
    }
    return rdnArr;
  }

  /**
   * @param x509Certificate X.509 인증서
   * @return PASS VID Value (serialized DER)
   */
  public static byte[] getVid(X509Certificate x509Certificate) {

    byte[] encoded = null;

    // Returns null when no value is found or when encoding throws IOException; both cases are
    // logged.
    Vid vidClass = getVidClass(x509Certificate);
    if(vidClass == null) {
      Log.e(TAG, "vid is null");
      return encoded;
    }
    try {
      encoded = vidClass.getEncoded();
    } catch (IOException e) {
      Log.e(TAG, "ioException");
    }
    return encoded;
  }

  private static Vid getVidClass(X509Certificate x509Certificate) {

    m_2 OID_IDENTIFICATION_DATA2 = new m_2("1.2.410.200004.10.1.1");
    // The second identifier is built by appending ".1" to the text of the first.
    m_2 OID_SIGNED_IDENTIFICATION_DATA = new m_2(OID_IDENTIFICATION_DATA2 + ".1");
    Vid vid = null;

    ArrayList arrayList;
    try {
      arrayList = new ArrayList(getSubjectAlternativeNames(x509Certificate));
    } catch(CertificateParsingException e) {
      Log.e(TAG, "certificate parsing error");
      return vid;
    }
    a_2[] userInfo = null;
    // Only tag-0 entries whose first element equals the first identifier and whose tagged part has
    // number 0 are read. If several qualify, the last one's attributes replace the earlier ones.
    for (int i = 0; i < arrayList.size(); i++) {
      List list = (List) arrayList.get(i);
      int intValue = ((Integer) list.get(0)).intValue();
      if (intValue == 0) {
        t_2 instance = (t_2) list.get(1);
        if (m_2.x(instance.w(0)).equals(OID_IDENTIFICATION_DATA2)) {
          x_2 instance2 = x_2.u(instance.w(1));
          if (instance2.a == 0) {
            userInfo = getUserInfo((t_2) instance2.v());
          }
        }
      }
    }
    if(userInfo == null) {
      Log.e(TAG, "user info is null");
      return vid;
    }

    // When several attributes carry the second identifier, the last one wins. If none does, the
    // method returns null.
    for (int i = 0; i < userInfo.length; i++) {
      if (userInfo[i].a.equals(OID_SIGNED_IDENTIFICATION_DATA)) {
        vid = Vid.getInstance(userInfo[i].b);
      }
    }
    return vid;
  }

  /**
   * @param x509Certificate X.509 인증서
   * @return VID의 virtual ID 값
   */
  public static byte[] getVirtualId(X509Certificate x509Certificate) {
    byte[] bArr = null;
    byte[] octets;
    Vid vidClass = getVidClass(x509Certificate);
    if (vidClass == null) {
      Log.e(TAG, "vid is null");
      return bArr;
    }

    // This returns the bytes from w() on the stored virtualID, with no encoding of the surrounding
    // structure.
    octets = vidClass.getVirtualID().w();

    return octets;
  }

  public static boolean isKICACert(String str) {
    boolean isKica;
    if (str.toLowerCase(Locale.KOREA).indexOf("1.2.410.200004.5.2") > -1) {
      isKica = true;
    } else {
      isKica = false;
    }
    return isKica;
  }

  /**
   * Holds a hash algorithm and an optional value that is encoded under tag 0. The constructor that
   * reads a parsed structure and toASN1Primitive use the same layout, so a decoded instance
   * encodes back the same way.
   */
  public static class Vid implements d_2 {
    qb.a_2 hashAlg;
    n_2 virtualID;

    private Vid(t_2 sequence) {
      Enumeration objects = sequence.x();
      if (objects.hasMoreElements()) {
        this.hashAlg = qb.a_2.n(objects.nextElement());
      }
      if (objects.hasMoreElements()) {
        // A second element must be tagged with number 0, and any other number is rejected.
        x_2 taggedObject = (x_2) objects.nextElement();
        if (taggedObject.a != 0) {
          throw new IllegalArgumentException("unknown tag number: " + taggedObject.a);
        }

        this.virtualID = n_2.u(taggedObject, true);
      }
    }

    public static Vid getInstance(x_2 taggedObject, boolean explicit) {
      return getInstance(t_2.u(taggedObject, explicit));
    }

    public static Vid getInstance(Object object) {
      // An existing Vid is returned unchanged and a t_2 is parsed. Any other argument type throws
      // IllegalArgumentException.
      if (object instanceof Vid) {
        return (Vid) object;
      } else if (object instanceof t_2) {
        return new Vid(((t_2) object));
      } else {
        throw new IllegalArgumentException("unknown object in factory: " + object.getClass().getName());
      }
    }

    public Vid(qb.a_2 hashAlgorithm, n_2 octetString) {
      this.hashAlg = hashAlgorithm;
      this.virtualID = octetString;
    }

    private void addOptional(e_2 vectorBuilder, int i, d_2 encodable) {
      if (encodable != null) {
        // The d1_2 is built with true and tag i. A null value is skipped entirely, which matches
        // the constructor leaving virtualID null when only one element is present.
        vectorBuilder.a(new d1_2(true, i, encodable, 0));
      }
    }

    public byte[] getEncoded() throws IOException {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      new q_2(byteArrayOutputStream, 0).j(this);
      return byteArrayOutputStream.toByteArray();
    }

    public qb.a_2 getHashAlg() {
      return this.hashAlg;
    }

    public n_2 getVirtualID() {
      return this.virtualID;
    }

    @Override
    public ab.s_2 toASN1Primitive() {
      e_2 vectorBuilder = new e_2();
      vectorBuilder.a(this.hashAlg);
      addOptional(vectorBuilder, 0, this.virtualID);
      return new a1_2(vectorBuilder, 0);
    }
  }

  public static class CertificateFilter {
    /**
     * The list stays null until the first addAuthenticatorType call, so callers of the getter must
     * handle null. The CA code defaults to 0 and the validity check to false.
     */
    private List<String> mAuthenticatorTypeList;
    private int mCaCode;
    private String mDn;
    private boolean mValidityCheck = false;

    public void addAuthenticatorType(String str) {
      if (this.mAuthenticatorTypeList == null) {
        this.mAuthenticatorTypeList = new ArrayList();
      }
      this.mAuthenticatorTypeList.add(str);
    }

    public List<String> getAuthenticatorTypeList() {
      return this.mAuthenticatorTypeList;
    }

    public int getCa() {
      return this.mCaCode;
    }

    public String getDn() {
      return this.mDn;
    }

    public boolean getValidityCheck() {
      return this.mValidityCheck;
    }

    public void setCa(int i) {
      this.mCaCode = i;
    }

    public void setDn(String str) {
      this.mDn = str;
    }

    public void setValidityCheck(boolean z) {
      this.mValidityCheck = z;
    }
  }
}
