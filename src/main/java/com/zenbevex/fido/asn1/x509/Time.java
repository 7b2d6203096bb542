package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.ASN1Choice;
import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DERGeneralizedTime;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERUTCTime;

/**
 * <pre>
 * Time ::= CHOICE { utcTime UTCTime, generalTime GeneralizedTime }
 * </pre>
 */
public class Time
    extends ASN1Encodable
    implements ASN1Choice
{
    private final DERObject time;

    public Time(DERObject time)
    {
        if (!(time instanceof DERUTCTime) && !(time instanceof DERGeneralizedTime)) {
            throw new IllegalArgumentException("unknown object passed to Time");
        }
        this.time = time;
    }

    /**
     * Time is a CHOICE, so the tag always wraps it explicitly whatever explicit says.
     */
    public static Time getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return getInstance(obj.getObject());
    }

    public static Time getInstance(Object obj)
    {
        if (obj instanceof Time) {
            return (Time)obj;
        }
        if (obj instanceof DERUTCTime || obj instanceof DERGeneralizedTime) {
            return new Time((DERObject)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + (obj == null ? null : obj.getClass().getName()));
    }

    public DERObject getDERObject()
    {
        return time;
    }
}
