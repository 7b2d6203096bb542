/*
 * Wraps a CMS signed-data structure built from raw bytes, a ContentInfo, a bare SignedData, or
 * separately supplied content plus a signature block. Each constructor sets contentInfo and
 * signedData, and sets signedContent from the encapsulated content or from the detached content
 * argument when either is available. Certificates and CRLs, as well as signer entries, are built
 * lazily on first request and cached in fields, so later calls return the same objects. Every
 * SignerInformation is given signedContent, so the content must be in place at construction. The
 * structure can be re-encoded with its ContentInfo wrapper or as the inner SignedData alone.
 */
package com.zenbevex.fido.jce.cms;

import com.zenbevex.fido.asn1.ASN1OctetString;
import com.zenbevex.fido.asn1.ASN1OutputStream;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.ASN1Set;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DEROutputStream;
import com.zenbevex.fido.asn1.cms.ContentInfo;
import com.zenbevex.fido.asn1.cms.SignedData;
import com.zenbevex.fido.asn1.cms.SignerInfo;
import com.zenbevex.fido.asn1.kisa.KISAHashContent;
import com.zenbevex.fido.asn1.kisa.KISAObjectIdentifiers;
import com.zenbevex.fido.asn1.pkcs.PKCSObjectIdentifiers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CMSSignedData
{
    ContentInfo    contentInfo;
    SignedData     signedData;
    /**
     * Null when the encapsulated content is absent or cannot be encoded; the detached constructors
     * set it from their argument instead.
     */
    CMSProcessable signedContent;
	/**
	 * Lazily built cache shared by getSignerInfos and getSignerSSN; whichever runs first fills it.
	 */
	SignerInformationStore signerInfoStore;
    /**
     * Cache filled on the first successful getCertificatesAndCRLs call; later calls return it
     * whatever arguments they pass.
     */
    CertStore      certStore;

    public CMSSignedData(
        byte[] signedData)
        throws CMSException
    {
    	this(parseContentInfo(signedData));
    }

    private static ContentInfo parseContentInfo(byte[] contentInfo)
            throws CMSException
        {
            try
            {
            	// Any Exception, including a runtime one from getInstance, becomes a CMSException
            	// carrying only the cause's message.
            	return ContentInfo.getInstance(ASN1Sequence.getInstance(contentInfo));
            }
            catch (Exception e)
            {
                throw new CMSException("입력 데이터로 ASN.1 디코딩 실패 : " + e.getMessage());
            }
        }
	public CMSSignedData(SignedData signedData) {
	        contentInfo = new ContentInfo(
	                PKCSObjectIdentifiers.signedData, signedData);
	        this.signedData = SignedData.getInstance(signedData);
	        // Requires the encapsulated content to be present and to be an octet string; otherwise
	        // the cast or getOctets call throws at runtime.
	        this.signedContent = new CMSProcessableByteArray(((ASN1OctetString)this.signedData.getContentInfo().getContent()).getOctets());
	    }	
    public CMSSignedData(
        CMSProcessable signedContent,
        byte[]         sigBlock)
        throws CMSException
    {
        // Detached form: the signature block is parsed, and the content to which the signatures
        // apply is supplied separately.
        this(signedContent, parseContentInfo(sigBlock));
    }

    public CMSSignedData(
        CMSProcessable signedContent,
        ContentInfo    sigData)
    {
    	this.signedContent = signedContent;
        this.contentInfo = sigData;
        // signedContent is taken as given, even if the SignedData also embeds its own content.
        this.signedData = SignedData.getInstance(this.contentInfo.getContent());
    }   
    
	public CMSSignedData(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
        this.signedData  = SignedData.getInstance(this.contentInfo.getContent());

        // Three outcomes: an octet string yields its octets, any other object yields its encoding,
        // and absent content yields null.
        if (this.signedData.getContentInfo().getContent() != null)
        {
        	DEREncodable o = this.signedData.getContentInfo().getContent();
        	if ( o instanceof ASN1OctetString)
        	{
        		this.signedContent = new CMSProcessableByteArray(((ASN1OctetString)o).getOctets());
        	}
        	else
        	{
        		try
        		{
        			this.signedContent = new CMSProcessableByteArray(((DERObject)o).getObjectBytes());
        		}
        		catch (IOException e)
        		{
        			// An encoding failure leaves signedContent null instead of failing the
        			// constructor.
        			this.signedContent = null;
        		}
        	}
        }
        else
        {
            this.signedContent = null;
        }     
	}	    
    /**
     * return a CertStore containing the certificates and CRLs associated with
     * this SignedData object.
     */
    public CertStore getCertificatesAndCRLs(
        String providerName,
        String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException, CMSException
    {
        if (certStore == null)
        {
            // Holds Certificates and CRLs together, since CollectionCertStoreParameters accepts a
            // mixed collection.
            List         certs = new ArrayList();
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            // One buffer is reused for every element and reset after each, so each generate call
            // reads exactly one encoded element; without the reset the second parse would read the
            // first certificate's bytes again.
            ASN1OutputStream aOut = new ASN1OutputStream(bOut);
            CertificateFactory certFact;
            try
            {
                // provider names the provider for both the factory and the CertStore, while
                // providerName is passed as the CertStore type.
                certFact = CertificateFactory.getInstance("X.509",  provider);
            }
            catch (CertificateException e)
            {
                throw new CMSException("CertificateFactory 획득 실패 : " + e.getMessage());
            }

            ASN1Set  certSet = signedData.getCertificates();
            if (certSet != null)
            {
                Iterator  it = certSet.getObjects();

                while (it.hasNext())
                {
                    try 
                    {
                        aOut.writeObject(it.next());
                        aOut.flush();
                        Certificate cert = certFact.generateCertificate(
	                			new ByteArrayInputStream(bOut.toByteArray()));
                        certs.add(cert);
                    }
                    catch (IOException ie)
                    {
                    	// One bad element aborts the whole call; certStore stays null, so a later
                    	// call tries again from scratch.
                    	certs.clear();
                        throw new CMSException("전자서명문내의 Certificate 필드 디코딩 실패 : " + ie.getMessage());
                 	}
                   	catch (CertificateException ce)
                    {
                    	certs.clear();
                        throw new CMSException("전자서명문내의 Certificate 필드 디코딩 실패 : " + ce.getMessage());
                 	}
                   	bOut.reset();
                }
            }            		
            ASN1Set  crlSet = signedData.getCRLs();
            if (crlSet != null)
            {
                Iterator  it = crlSet.getObjects();

                while (it.hasNext())
                {
                    try 
                    {
                        aOut.writeObject(it.next());
                        aOut.flush();
                        CRL crl = certFact.generateCRL(
	                			new ByteArrayInputStream(bOut.toByteArray()));
                        certs.add(crl);
                    }
                    catch (IOException ie)
                    {
                    	certs.clear();
                        throw new CMSException("전자서명문내의 CRL 필드 디코딩 실패 : " + ie.getMessage());
                 	}
                   	catch (CRLException ce)
                    {
                    	certs.clear();
                        throw new CMSException("전자서명문내의 CRL 필드 디코딩 실패 : " + ce.getMessage());
                 	}
                   	bOut.reset();
                }
            }            		
            try 
            {
            	aOut.close();
            	bOut.close();
            	// certStore is assigned only after every certificate and CRL has been parsed.
            	certStore = CertStore.getInstance(providerName,
            			new CollectionCertStoreParameters(certs), provider);
            }
            catch (InvalidAlgorithmParameterException e)
            {
                throw new CMSException("전자서명문에서 CertStore 설정 실패 : " + e.getMessage());
            }
            catch (IOException e) 
            {
                throw new CMSException("전자서명문에서 CertStore 설정 실패 : " + e.getMessage());
			}
        }

        return certStore;
    }    
    
    public CMSProcessable getSignedContent()
    {
        // May be null; see the constructors for when that happens.
        return signedContent;
    }

    /**
     * Encode the ContentInfo with general syntax
     */
	public byte[] encodeGeneralSyntax() throws IOException
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ASN1OutputStream asn1Out = new ASN1OutputStream(bOut);	
		// Writes the outer ContentInfo, meaning the signed-data OID plus the SignedData, using the
		// general ASN1OutputStream encoder.
		asn1Out.writeObject(contentInfo);
		asn1Out.flush();

		asn1Out.close();
		
		return bOut.toByteArray();		
	}

    /**
     * DER-encode the SignedData (non-general syntax)
     */
	public byte[] encodeNonGeneralSyntax() throws IOException
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream derOut = new DEROutputStream(bOut);	
		// DER-encodes only the inner SignedData, without the ContentInfo OID wrapper.
		derOut.writeObject(signedData);

		derOut.flush();
		derOut.close();
				
		return bOut.toByteArray();
	}

    /**
     * return the SignedData 
     */
    public SignedData
        getSignedData()
    {
        return signedData;
    }
    
    public String
    getSignedContentType()
    {
        // Returns the encapsulated content type as a dotted OID string.
        return this.signedData.getContentInfo().getContentType().getId();
    }
    
    public SignerInformationStore getSignerInfos()
    {
    	if (this.signerInfoStore == null)
    	{
            ASN1Set       s = this.signedData.getSignerInfos();
            List          content = new ArrayList();

            for (int i = 0; i != s.size(); i++)
            {
                SignerInfo   info = SignerInfo.getInstance(s.getObjectAt(i));
                                
                // Each signer is wrapped with the encapsulated content type and the shared
                // signedContent.
                content.add(new SignerInformation(info, this.signedData.getContentInfo().getContentType(), signedContent));
            }
            signerInfoStore = new SignerInformationStore(content);
    	}
        return signerInfoStore;
    }
    
    public String getSignerSSN(){

        String ssn = null;

        try{

        	// Builds the same store that getSignerInfos would, so the getSignerInfos call below
        	// only returns the cache.
        	if (this.signerInfoStore == null){

        		ASN1Set       s = this.signedData.getSignerInfos();
        		List          content = new ArrayList();

        		for (int i = 0; i != s.size(); i++){
        			SignerInfo   info = SignerInfo.getInstance(s.getObjectAt(i));                            
        			SignerInformation signInfo = new SignerInformation(info, this.signedData.getContentInfo().getContentType(), signedContent);
        			content.add(signInfo);
        		}

        		this.signerInfoStore = new SignerInformationStore(content);

        	}
        	
            SignerInformationStore sigStore = this.getSignerInfos();
            Iterator iter = sigStore.getSigners().iterator();
            // Only the first signer is examined; an empty signer set makes next() throw, which the
            // catch turns into null.
            SignerInformation sigInfo = (SignerInformation)iter.next();
	
            if (sigInfo.getUnsignedAttributes() != null){

        		// A null result when the unsigned attributes or the KISAObjectIdentifiers
        		// attribute is absent.
        		if (sigInfo.getUnsignedAttributes().get(KISAObjectIdentifiers.zenbevex_hashcontent) == null){
        			ssn = null;
        		}
	        	else{

	        		ASN1Set obj= sigInfo.getUnsignedAttributes().get(KISAObjectIdentifiers.zenbevex_hashcontent).getAttrValues();
	        		
	        		if (obj == null){
	        			ssn = null;
	        		}
	        		else{
	        			// The first attribute value must be an octet string whose octets encode a
	        			// sequence; that sequence is parsed as KISAHashContent, and getIdn
	        			// supplies the result.
	        			ASN1Sequence hashSequence = ASN1Sequence.getInstance(ASN1OctetString.getInstance(obj.getObjectAt(0)).getOctets());
	        			KISAHashContent hashContent = KISAHashContent.getInstance(hashSequence);  
	        			ssn = hashContent.getIdn();
	        		}

	        	}
            }
            
        }
        catch (Exception e) {
            // Any failure, whether from a malformed attribute, a wrong type, or no signers, gives
            // null, the same as an absent attribute, so callers cannot tell these cases apart.
            ssn = null;
        }

        return ssn;

    }	
}
