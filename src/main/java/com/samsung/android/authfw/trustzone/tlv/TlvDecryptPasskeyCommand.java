/*
 * Holds a passkey decrypt command under its own outer tag with exactly two inner elements, a
 * device key handle and an encrypted key, both required. Builder.build assembles and validates it.
 * The byte constructor reads the two elements in order without validating. encode writes them back
 * in the same order, so its output parses back.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvDecryptPasskeyCommand extends Object implements Tlv {

	// Attributes
	private final TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk;
	private final TlvEncryptedPrivateKey tlvEncryptedPasskeyKeyhandle;

	/**
	 * Outer tag shared by the decoder and the encoder below.
	 */
	private static final short sTag = (short) 0x3535;

	// Constructor
	private TlvDecryptPasskeyCommand(final Builder builder) {
		this.tlvDeviceKeyHandlePsk = builder.tlvDeviceKeyHandlePsk;
		this.tlvEncryptedPasskeyKeyhandle = builder.tlvEncryptedPasskeyKeyhandle;
	}

	public TlvDecryptPasskeyCommand(final byte[] data) {
		// The key handle must be the first inner element and the encrypted key the second; no
		// optional elements are read.
		final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(TlvDecryptPasskeyCommand.sTag, data);
		this.tlvDeviceKeyHandlePsk = new TlvDeviceKeyHandlePsk(tlvDecoder.getTlv());
		this.tlvEncryptedPasskeyKeyhandle = new TlvEncryptedPrivateKey(tlvDecoder.getTlv());
	}

	public static Builder newBuilder(final TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk,
			final TlvEncryptedPrivateKey tlvEncryptedPasskeyKeyhandle) {
		return new Builder(tlvDeviceKeyHandlePsk, tlvEncryptedPasskeyKeyhandle);
	}

	/**
	 * Builder
	 */
	public static final class Builder {

		// Attributes
		private final TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk;
		private final TlvEncryptedPrivateKey tlvEncryptedPasskeyKeyhandle;

		// Constructor
		private Builder(final TlvDeviceKeyHandlePsk tlvDeviceKeyHandlePsk,
				final TlvEncryptedPrivateKey tlvEncryptedPasskeyKeyhandle) {
			this.tlvDeviceKeyHandlePsk = tlvDeviceKeyHandlePsk;
			this.tlvEncryptedPasskeyKeyhandle = tlvEncryptedPasskeyKeyhandle;
		}

		// Public method
		public TlvDecryptPasskeyCommand build() {
			final TlvDecryptPasskeyCommand object = new TlvDecryptPasskeyCommand(this);
			// Throws IllegalArgumentException if either part is null or fails its own validate.
			object.validate();
			return object;
		}
	}

	@Override
	public byte[] encode() {
		final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TlvDecryptPasskeyCommand.sTag);
		tlvEncoder.putValue(this.tlvDeviceKeyHandlePsk.encode());
		tlvEncoder.putValue(this.tlvEncryptedPasskeyKeyhandle.encode());
		return tlvEncoder.encode();
	}

	public TlvDeviceKeyHandlePsk getTlvDeviceKeyHandlePsk() {
		return this.tlvDeviceKeyHandlePsk;
	}

	public TlvEncryptedPrivateKey getTlvEncryptedPrivateKey() {
		return this.tlvEncryptedPasskeyKeyhandle;
	}

	@Override
	public String toString() {
		// Returns a fixed string, so neither key element appears in string output.
		return "hidden field";
	}

	@Override
	public void validate() {
		// The key handle is checked before the encrypted key, so when both are null the message
		// names the key handle.
		if (this.tlvDeviceKeyHandlePsk == null) {
			throw new IllegalArgumentException("tlvDeviceKeyHandlePsk is null");
		} else {
			this.tlvDeviceKeyHandlePsk.validate();
		}
		if (this.tlvEncryptedPasskeyKeyhandle == null) {
			throw new IllegalArgumentException("tlvEncryptedPasskeyKeyhandle is null");
		} else {
			this.tlvEncryptedPasskeyKeyhandle.validate();
		}
	}
}
