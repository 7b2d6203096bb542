package com.zenbevex.fido.asn1;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;

public class DERGeneralizedTime
    extends DERObject
{
    private final ASN1GeneralizedTime time;

    public DERGeneralizedTime(Date time)
    {
        this.time = new org.bouncycastle.asn1.DERGeneralizedTime(time);
    }

    DERGeneralizedTime(ASN1GeneralizedTime time)
    {
        this.time = time;
    }

    public static DERGeneralizedTime getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERGeneralizedTime) {
            return (DERGeneralizedTime)obj;
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public String getTime()
    {
        return time.getTime();
    }

    public Date getDate()
        throws ParseException
    {
        return time.getDate();
    }

    public ASN1Primitive toASN1Primitive()
    {
        return time;
    }
}
