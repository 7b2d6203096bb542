/*
 * Converts a counters element between TLV bytes and int fields: a signature counter always, plus a
 * registration counter only in the "Reg" shape. The byte constructor decodes according to an
 * operation the caller gives, and the setValue overloads pick the shape by their argument count.
 * encode and getRegCounter branch on the recorded operation, so the most recent decode or setValue
 * decides what is written.
 */
package com.sec.android.fido.uaf.message.tag;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import java.nio.BufferUnderflowException;
import java.util.Arrays;

/**
 * &lt;COUNTERS&gt; holds the Signature Counter and, for "Reg", the Registration Counter.
 *
 */
public class Counters {

    /**
     * COUNTERS data element
     *
     */

    private static short tag = (short)0x2E0D;

    private String operation;

    private int signCounter;
    private int regCounter;	// This must be present on Reg, and not present on Auth.

    public Counters() {
    }

    /**
     * Two counters mean "Reg": encode writes the signature counter, then the registration counter.
     */
    public Counters setValue(int signCounter, int regCounter) {

        this.signCounter = signCounter;
        this.regCounter = regCounter;

        this.operation = "Reg";

        return this;
    }

    /**
     * Reads the signature counter first, then the registration counter only for "Reg". On "Auth",
     * regCounter stays 0; any other string throws IllegalArgumentException.
     */
    public Counters(byte[] value, String operation) {

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(tag, value);

        try {
            this.signCounter = tlvDecoder.getUint32();
        } catch (BufferUnderflowException bue) {
            throw new IllegalStateException("BufferUnderflowException is occurred. The buffer has invalid length" + Arrays.toString(tlvDecoder.getValue()));
        }

        switch (operation) {
        case "Reg":
            // This read is outside the try, so an exception from it is not turned into
            // IllegalStateException.
            this.regCounter = tlvDecoder.getUint32();
            break;
        case "Auth":
            break;
        default:
            throw new IllegalArgumentException("Unsupported operation(" + operation +")");
        }

        this.operation = operation;
    }

    /**
     * Switches to "Auth" without clearing regCounter. After this, a previously set registration
     * counter is neither encoded nor returned by getRegCounter.
     */
    public Counters setValue(int signCounter) {

        this.signCounter = signCounter;
        this.operation = "Auth";

        return this;
    }

    public byte[] encode() {

        switch (this.operation) {
        case "Reg":
            return TlvEncoder.newEncoder(tag)
                    .putUint32(this.signCounter)
                    .putUint32(this.regCounter)
                    .encode();
        case "Auth":
            return TlvEncoder.newEncoder(tag)
                    .putUint32(this.signCounter)
                    .encode();
        default:
            throw new IllegalStateException("Unsupported operation(" + this.operation +")");
        }
    }

    /**
     * Returns the value of <code>signCounter</code>.
     *
     * @return the value of <code>signCounter</code>
     */
    public int getSignCounter() {
        return this.signCounter;
    }

    /**
     * Returns the value of <code>regCounter</code>.
     *
     * @return the value of <code>regCounter</code>
     */
    public int getRegCounter() {

        if ( !this.operation.equals("Reg") ) {
            throw new UnsupportedOperationException("The method is unsupported when the operation is 'Auth'");
        }

        return this.regCounter;
    }


}
