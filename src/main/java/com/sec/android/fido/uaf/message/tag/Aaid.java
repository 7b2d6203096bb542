package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public class Aaid {

    private static short tag = (short)0x2E0B;

    private byte[] aaid;

    public Aaid() {
    }

    /**
     * Decoding keeps the value found under this class's tag as it is. The empty-length condition
     * from setValue is not applied here.
     */
    public Aaid(byte[] value) {
        this.aaid = TlvDecoder.newDecoder(tag, value).getValue();
    }

    /**
     * Returns a TLV encoded <code>byte[]</code>.
     *
     * @return a TLV encoded <code>byte[]</code>.
     */
    public byte[] encode() {
        return TlvEncoder.newEncoder(tag).putBytes(this.aaid).encode();
    }

    /**
     * Returns the value of <code>aaid</code>.
     *
     * @return the value of <code>aaid</code>.
     */
    public byte[] getValue() {
        return this.aaid;
    }

    /**
     * Assigns the given <code>byte[]</code> to <code>aaid</code>.
     *
     * @param aaid assigned to <code>aaid</code>
     * @return the current instance of <code>Aaid</code>.
     */
    public Aaid setValue(byte[] aaid) {
        Checks.checkNotNull("aaid is NULL", aaid);
        Checks.checkArgument("aaid is EMPTIED", aaid.length != 0);

        // The caller's array is stored, not copied, and getValue returns that same array. Later
        // edits to it change what encode() writes.
        this.aaid = aaid;
        return this;
    }

}
