/*
 * Mutable holder for the user credentials, keys, certificates and reference values a CMP exchange
 * needs; ResponseVerifier reads its user name and password from here. Setters store references as
 * given and getters return them, with no validation.
 */
package com.quaberex.client.core.cmp;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.CertificateProcessor;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.cert.PublicKeyInfo;
import com.d.a.a.exception.CertProcessingException;

public class RequestParams {
  private String userName;
  /**
   * Kept as a String; consumers such as ResponseVerifier convert it to bytes with the platform
   * charset.
   */
  private String password;
  
  /**
   * Must be set before loadCertificate, which pairs the parsed public key with whatever private
   * key is stored at that moment.
   */
  private EncodableKey privateKey;
  private PublicKeyInfo certificate;
  private CertificateInfo senderKey;
  private CertificateInfo recipientKey;
  
  private PublicKeyInfo recipientCertificate;
  private String refNumber;
  private String authCode;
  private byte[] payload;
  
  public String getUserName() {
      return this.userName;
  }
  
  public void setSenderKey(CertificateInfo senderKey) {
	this.senderKey = senderKey;
  }
  
  public void setCertificate(PublicKeyInfo certificate) {
	this.certificate = certificate;
  }

  public void setPrivateKey(EncodableKey privateKey) {
	this.privateKey = privateKey;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * Parses the encoded certificate through CertificateProcessor and replaces the certificate field
   * with its public key plus the current privateKey, discarding any value given to setCertificate.
   */
  public void loadCertificate(byte[] certificate) throws CertProcessingException {
	  CertificateProcessor processor = CertificateProcessor.create();
	  CertificateInfo certInfo = processor.parse(certificate);
	  this.setCertificate(new PublicKeyInfo(certInfo.getX509Certificate().getPublicKey(), this.privateKey));
  }

  public String getPassword() {
	  return this.password;
  }

  
  public void setPassword(String password) {
    this.password = password;
  }

  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  public PublicKeyInfo getCertificate() {
    return this.certificate;
  }

  public void setRefNumber(String refNumber) {
    this.refNumber = refNumber;
  }

  public PublicKeyInfo getRecipientCertificate() {
    return this.recipientCertificate;
  }
 
  public void setAuthCode(String authCode) {
    this.authCode = authCode;
  }

  public String getRefNumber() {
    return this.refNumber;
  }
  
  public String getAuthCode()
  {
    return this.authCode;
  }

  public CertificateInfo getSenderKey() {
	  return this.senderKey;
  }

  public CertificateInfo getRecipientKey() {
	  return this.recipientKey;
  }

  public EncodableKey getPrivateKey() {
	  return this.privateKey;
  }

  public byte[] getPayload() {
	  return payload;
  }
}
