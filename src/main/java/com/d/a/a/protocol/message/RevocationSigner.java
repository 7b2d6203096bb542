package com.d.a.a.protocol.message;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.ReasonFlags;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.protocol.CmpMessage;
import com.d.a.a.protocol.PublicKeyInfoBuilder;
import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.Map;
import java.util.Random;

/**
 * 공인인증서를 폐지 요청할 때, 사용자의 공인인증서를 이용한 전자서명 메세지를 구성하는 클래스.
 */
public class RevocationSigner extends CmpMessage
{
    /**
	 * Revocation 서명자를 만든다.
	 *
	 */
	public RevocationSigner(RequestParams context )
	{
		super(context);
	}

	/**
     * 폐지 대상 인증서 정보와 폐지 사유로 폐지 항목을 구성한다.
     *
     * @param i
     *            항목 순번
     * @param info
     *            폐지 대상 인증서 정보
     * @param reason
     *            폐지 사유
     * @return 폐지 항목
     */
    DERSequence encryptFor(int i, CertificateInfo info,  int reason ) throws IOException, LocalizedException
    {
        PublicKeyInfoBuilder pub = new PublicKeyInfoBuilder();
        // The serial number must be a decimal string within int range. Anything else throws
        // NumberFormatException, which is neither IOException nor LocalizedException, so
        // buildFromParams passes it up without wrapping.
        pub.setSerialNumber( Integer.parseInt(info.getSerialNumber()) );
        
        pub.getInfo();
        
        // RevDetails as RFC 2510 has it: certDetails, revocationReason (no badSinceDate)
        DERSequence data = new DERSequence( new ASN1Encodable[] { pub.getInfo(), new ReasonFlags(reason) } );
        return data;
    }
    
    /**
     * 폐지신청 제출용 SignedData를 구성하여 돌려준다.
     * @param reason
     *            폐지 사유
     * @return ad
     * @throws IOException
     * @throws LocalizedException
     */
    public RevReqContent buildSignedData( int reason ) throws IOException, LocalizedException
    {
        // This check runs before any entry is built. The IllegalArgumentException is not wrapped
        // in PkiException by buildFromParams.
        if( context.getSenderKey() == null )
            throw new IllegalArgumentException("Signature Certificate is not setted.");

        ASN1EncodableVector set = new ASN1EncodableVector();
        // The entry for the signature certificate always comes first. The extra certificate's
        // entry, when one is set, is added second.
        set.add( encryptFor( 0, context.getSenderKey(), reason ) );
        if( context.getRecipientKey() != null )
            set.add( encryptFor( 1, context.getRecipientKey(), reason ) );
        
        return RevReqContent.getInstance( new DERSequence(set) );

    }

    /**
     * 폐지신청 요구를 CA에 제출할 메시지로 구성하여 돌려준다.
     * 
     */
    @Override
    public PKIMessage buildFromParams( Map editedParams ) throws PkiException
    {
        byte[] rkid = new byte[128];
        Random rand = new Random();
        rand.nextBytes(rkid);
        // A ReasonFlag value that is not an Integer throws ClassCastException here, before the try
        // block, so it is not wrapped in PkiException.
        Integer reason = (Integer) editedParams.get("ReasonFlag");
        if(reason == null ) reason = new Integer(64);
        RequestBuilder b = new RequestBuilder();

        try {
            b.setSenderDn( context.getSenderKey() );
            b.setRecipientName(" ");

            b.setProtectionAlgorithm(PKCSObjectIdentifiers.sha1WithRSAEncryption);
            b.setRecipientKid(rkid);
            // buildSignedData runs inside the try, so its IOException and LocalizedException reach
            // the caller as PkiException.
            b.setSignerInfo( PKIBody.getInstance( new DERTaggedObject( true, 11, buildSignedData(reason.intValue()) ) ) );
            return b.buildSigned( context.getPrivateKey() );
        } catch (IOException e) {
            throw new PkiException( e );
        } catch (LocalizedException e) {
            throw new PkiException( e );
        } catch (InvalidKeyException e) {
            throw new PkiException( e );
        }
    }

}
