package com.zenbevex.fido.asn1;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1UTCTime;

public class DERUTCTime
    extends DERObject
{
    private final ASN1UTCTime time;

    public DERUTCTime(Date time)
    {
        this.time = new org.bouncycastle.asn1.DERUTCTime(time);
    }

    DERUTCTime(ASN1UTCTime time)
    {
        this.time = time;
    }

    public static DERUTCTime getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERUTCTime) {
            return (DERUTCTime)obj;
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public String getAdjustedTime()
    {
        return time.getAdjustedTime();
    }

    public Date getAdjustedDate()
        throws ParseException
    {
        return time.getAdjustedDate();
    }

    public ASN1Primitive toASN1Primitive()
    {
        return time;
    }
}
