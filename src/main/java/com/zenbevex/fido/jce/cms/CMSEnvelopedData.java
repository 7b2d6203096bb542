/*
 * Wraps a CMS enveloped-data structure built from raw encoded bytes, an outer ContentInfo, or a
 * bare EnvelopedData. The constructors store both the ContentInfo and EnvelopedData forms and turn
 * the recipient entries into a RecipientInformationStore. Key-transport and KEK recipients are
 * each paired with the single EncryptedContentInfo that all recipients share. The object can be
 * re-encoded either with its outer ContentInfo wrapper or as the inner EnvelopedData alone. One
 * constructor also attaches a SecretKey, which is handed back only in encoded byte form.
 */
package com.zenbevex.fido.jce.cms;

import com.zenbevex.fido.asn1.ASN1OutputStream;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1Set;
import com.zenbevex.fido.asn1.DEROutputStream;
import com.zenbevex.fido.asn1.cms.ContentInfo;
import com.zenbevex.fido.asn1.cms.EncryptedContentInfo;
import com.zenbevex.fido.asn1.cms.EnvelopedData;
import com.zenbevex.fido.asn1.cms.KEKRecipientInfo;
import com.zenbevex.fido.asn1.cms.KeyTransRecipientInfo;
import com.zenbevex.fido.asn1.cms.RecipientInfo;
import com.zenbevex.fido.asn1.pkcs.PKCSObjectIdentifiers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

public class CMSEnvelopedData
{
	/**
	 * Set only by the ContentInfo-plus-key constructor and null after every other one, so
	 * getSecretKey returns null unless that constructor was used.
	 */
	private transient SecretKey   secretKey;
    RecipientInformationStore recipients;
    ContentInfo contentInfo;
    EnvelopedData envelopedData;

	public CMSEnvelopedData (byte[] envelopedData) throws CMSException
	{
		// A parse failure surfaces as a CMSException before any field is assigned.
		this(parseContentInfo(envelopedData));
	}	
	
	private static ContentInfo parseContentInfo(byte[] envelopedData) throws CMSException
	{
		try
		{
			// Only IOException from sequence decoding is converted here; other runtime exceptions
			// from getInstance pass through unchanged.
			return ContentInfo.getInstance(ASN1Sequence.getInstance(envelopedData));
		}
		catch(IOException e)
		{
			throw new CMSException("입력 데이터로 ASN.1 디코딩 실패 : " + e);
		}
	}
		
	public CMSEnvelopedData (
	        ContentInfo contentInfo)
	    {
	        this.contentInfo = contentInfo;
	        this.envelopedData = EnvelopedData.getInstance(contentInfo.getContent());

	        ASN1Set recipientInfos = this.envelopedData.getRecipientInfos();
	        List infos = new ArrayList();
	        // Recipient entries that are neither key-transport nor KEK are not added, so the store
	        // can hold fewer entries than recipientInfos.
	        for (int i = 0; i != recipientInfos.size(); i++)
	        {
	            RecipientInfo info = RecipientInfo.getInstance(recipientInfos.getObjectAt(i));
	            if (info.getInfo() instanceof KeyTransRecipientInfo)
	            {
	                // Every recipient object gets the same EncryptedContentInfo, because the
	                // envelope encrypts one payload and each recipient only carries its own way to
	                // reach the content key.
	                infos.add(new KeyTransRecipientInformation(
	                        (KeyTransRecipientInfo)info.getInfo(), this.envelopedData.getEncryptedContentInfo()));
	            }
	            else if (info.getInfo() instanceof KEKRecipientInfo)
	            {
	                infos.add(new KEKRecipientInformation(
	                        (KEKRecipientInfo)info.getInfo(), this.envelopedData.getEncryptedContentInfo()));
	            }
	        }
	        recipients = new RecipientInformationStore(infos);
	        infos.clear();
	    }	

	public CMSEnvelopedData(ContentInfo contentInfo, SecretKey secretKey){
		// The chained constructor parses recipients first; the key is attached afterwards and is
		// not checked against any recipient.
		this(contentInfo);
		this.secretKey  = secretKey;
	    }

	public CMSEnvelopedData(EnvelopedData   data)
	    {
	        // The enveloped-data OID wrapper is built here so that encodeGeneralSyntax has an
	        // outer ContentInfo to write even when only EnvelopedData was supplied.
	        this.contentInfo = new ContentInfo(
	                PKCSObjectIdentifiers.envelopedData, data);
	        this.envelopedData = data;
	        
	        ASN1Set recipientInfos = envelopedData.getRecipientInfos();
	        List   infos = new ArrayList();
	        for (int i = 0; i != recipientInfos.size(); i++)
	        {
	            RecipientInfo   info = RecipientInfo.getInstance(recipientInfos.getObjectAt(i));
	            if (info.getInfo() instanceof KeyTransRecipientInfo)
	            {
	                infos.add(new KeyTransRecipientInformation((KeyTransRecipientInfo)info.getInfo(), 
	                        this.envelopedData.getEncryptedContentInfo()));
	            }
	            else if (info.getInfo() instanceof KEKRecipientInfo)
	            {
	                infos.add(new KEKRecipientInformation((KEKRecipientInfo)info.getInfo(), 
	                        this.envelopedData.getEncryptedContentInfo()));
	            }
	        }
	        recipients = new RecipientInformationStore(infos);
	        infos.clear();
	    }
	public byte[] encodeGeneralSyntax() throws IOException
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ASN1OutputStream asn1Out = new ASN1OutputStream(bOut);	
		// Writes the outer ContentInfo, meaning the content-type OID plus the enveloped data,
		// using the general ASN1OutputStream encoder.
		asn1Out.writeObject(contentInfo);
		asn1Out.flush();

		asn1Out.close();
		
		return bOut.toByteArray();		
	}

	public byte[] encodeNonGeneralSyntax() throws IOException
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream derOut = new DEROutputStream(bOut);	
		// DER-encodes only the inner EnvelopedData, without the ContentInfo OID wrapper.
		derOut.writeObject(envelopedData);

		derOut.flush();
		derOut.close();
				
		return bOut.toByteArray();
	}

	public EncryptedContentInfo getEncryptedContentInfo(){
		return envelopedData.getEncryptedContentInfo();
	}

	public RecipientInformationStore getRecipientInfos(){
		return recipients;
	}

	public byte[] getSecretKey(){
		// Returns the key's encoded bytes, or null when no key was attached; a JCE key without an
		// encoding also yields null.
		return (this.secretKey != null) ? this.secretKey.getEncoded() : null;
	}
}
