/*
 * Converts an assertion-info element between TLV bytes and typed fields, in a registration ("Reg")
 * or authentication ("Auth") shape that differs only by a trailing public key algorithm. The
 * two-argument constructor decodes, the setValue overloads build, and encode writes the fields
 * back. Each of these records the shape in operation, and encode and getPublicKeyAlgAndEncoding
 * branch on it.
 */
package com.sec.android.fido.uaf.message.tag;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import java.nio.BufferUnderflowException;
import java.util.Arrays;

/**
 * &lt;AssertionInfo&gt; holds the authenticator version, authentication mode and algorithms of an assertion.
 * The public key algorithm is only present for "Reg".
 */
public class AssertionInfo {

    /**
     * Shared by decoding and encoding, so encode writes under the same tag the constructor decodes
     * with.
     */
    private static short tag = (short)0x2E0E;

    /**
     * Either "Reg" or "Auth".
     */
    private String operation;

    /**
     * Version of the authenticator.
     */
    private short authenticatorVersion;

    /**
     * Authentication mode used.
     */
    private byte authenticationMode;

    /**
     * Signature algorithm (and encoding) used.
     */
    private short signatureAlgAndEncoding;

    /**
     * Public key algorithm (and encoding) used.
     */
    private short publicKeyAlgAndEncoding;

    /**
     * Leaves operation null, so encode and getPublicKeyAlgAndEncoding throw NullPointerException
     * until a setValue overload runs.
     */
    public AssertionInfo(){
    }

    /**
     * Reads fields in a fixed order: version, mode, signature algorithm, then the public key
     * algorithm only for "Reg". Any other operation string throws IllegalArgumentException after
     * the common reads.
     */
    public AssertionInfo(byte[] value, String operation) {

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(tag, value);

        try {
            this.authenticatorVersion = tlvDecoder.getUint16();
            this.authenticationMode = tlvDecoder.getByte();
            this.signatureAlgAndEncoding = tlvDecoder.getUint16();
        } catch (BufferUnderflowException bue) {
            // An underflow in the three common reads becomes IllegalStateException, with the
            // decoder's value bytes appended to the message.
            throw new IllegalStateException("BufferUnderflowException is occurred. The buffer has invalid length" + Arrays.toString(tlvDecoder.getValue()));
        }

        switch (operation) {
        case "Reg":
            // This read sits outside the try, so an exception from it is not converted to
            // IllegalStateException.
            this.publicKeyAlgAndEncoding = tlvDecoder.getUint16();
            break;
        case "Auth":
            break;
        default:
            throw new IllegalArgumentException("Unsupported operation(" + operation +")");
        }

        this.operation = operation;
    }

    /**
     * Reg shape: operation becomes "Reg", so encode writes the public key algorithm after the
     * signature algorithm.
     */
    public AssertionInfo setValue(short authenticatorVersion,
                                  byte authenticationMode,
                                  short signatureAlgAndEncoding,
                                  short publicKeyAlgAndEncoding) {
        this.authenticatorVersion = authenticatorVersion;
        this.authenticationMode = authenticationMode;
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
        this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
        this.operation = "Reg";

        return this;
    }

    /**
     * Auth shape: publicKeyAlgAndEncoding keeps its old value (0 on a fresh instance) but is
     * neither encoded nor readable afterwards.
     */
    public AssertionInfo setValue(short authenticatorVersion,
                                  byte authenticationMode,
                                  short signatureAlgAndEncoding) {
        this.authenticatorVersion = authenticatorVersion;
        this.authenticationMode = authenticationMode;
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
        this.operation = "Auth";

        return this;
    }

    public byte[] encode() {
        // The write order must match the constructor's read order, or decoding an encoded value
        // would put bytes into the wrong fields.
        switch (this.operation) {
        case "Reg":
            return TlvEncoder.newEncoder(tag)
                    .putUint16(this.authenticatorVersion)
                    .putByte(this.authenticationMode)
                    .putUint16(this.signatureAlgAndEncoding)
                    .putUint16(this.publicKeyAlgAndEncoding)
                    .encode();
        case "Auth":
            return TlvEncoder.newEncoder(tag)
                    .putUint16(this.authenticatorVersion)
                    .putByte(this.authenticationMode)
                    .putUint16(this.signatureAlgAndEncoding)
                    .encode();
        default:
            throw new IllegalStateException("Unsupported operation(" + this.operation +")");
        }
    }

    /**
     * Returns the value of <code>authenticatorVersion</code>.
     *
     * @return the value of <code>authenticatorVersion</code>
     */
    public short getAuthenticatorVersion() {
        return this.authenticatorVersion;
    }

    /**
     * Returns the value of <code>authenticationMode</code>.
     *
     * @return the value of <code>authenticationMode</code>
     */
    public byte getAuthenticatorMode() {
        return this.authenticationMode;
    }

    /**
     * Returns the value of <code>signatureAlgAndEncoding</code>.
     *
     * @return the value of <code>signatureAlgAndEncoding</code>
     */
    public short getSignatureAlgAndEncoding() {
        return this.signatureAlgAndEncoding;
    }

    /**
     * Returns the value of <code>publicKeyAlgAndEncoding</code>.
     *
     * @return the value of <code>publicKeyAlgAndEncoding</code>
     */
    public short getPublicKeyAlgAndEncoding() {
        // Throws for any operation other than "Reg", since Auth data never carries this field.
        if ( !this.operation.equals("Reg") ) {
            throw new UnsupportedOperationException("The method is unsupported when the operation is 'Auth'");
        }
        return this.publicKeyAlgAndEncoding;
    }

}
