/*
 * Holds a passkey decrypt response under its own tag: a required status code, followed by a
 * wrapped key only when the status code is zero. Decoding, encoding and validate all branch on
 * that zero status, so a nonzero response consists of the status code alone. Builder.build
 * validates; the byte constructor does not.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvDecryptPasskeyResponse extends Object implements Tlv {

	// Attributes
	private final TlvStatusCode tlvStatusCode;
	/**
	 * Set only for a zero status; stays null otherwise when parsed from bytes.
	 */
	private TlvWrappedPrivateKey tlvWrappedPasskeyKeyhandle;

	private static final short sTag = (short) 0x3735;

	// Constructor
	private TlvDecryptPasskeyResponse(final Builder builder) {
		this.tlvStatusCode = builder.tlvStatusCode;
		this.tlvWrappedPasskeyKeyhandle = builder.tlvWrappedPasskeyKeyhandle;
	}

	public TlvDecryptPasskeyResponse(final byte[] data) {
		final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(TlvDecryptPasskeyResponse.sTag, data);
		this.tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
		// For a nonzero status no further element is read.
		if (this.tlvStatusCode.getStatusCode() == 0) {
			this.tlvWrappedPasskeyKeyhandle = new TlvWrappedPrivateKey(tlvDecoder.getTlv());
		}
	}

	public static Builder newBuilder(final TlvStatusCode tlvStatusCode) {
		return new Builder(tlvStatusCode);
	}

	/**
	 * Builder
	 */
	public static final class Builder {

		// Attributes
		private final TlvStatusCode tlvStatusCode;
		private TlvWrappedPrivateKey tlvWrappedPasskeyKeyhandle;

		// Constructor
		private Builder(final TlvStatusCode tlvStatusCode) {
			this.tlvStatusCode = tlvStatusCode;
		}

		// Public method
		public TlvDecryptPasskeyResponse build() {
			final TlvDecryptPasskeyResponse object = new TlvDecryptPasskeyResponse(this);
			object.validate();
			return object;
		}

		/**
		 * Used only when the status code is zero; with a nonzero status the key is neither encoded
		 * nor validated.
		 */
		public Builder setTlvWrappedData(final TlvWrappedPrivateKey tlvWrappedData) {
			this.tlvWrappedPasskeyKeyhandle = tlvWrappedData;
			return this;
		}
	}

	@Override
	public byte[] encode() {
		final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TlvDecryptPasskeyResponse.sTag);
		tlvEncoder.putValue(this.tlvStatusCode.encode());
		// Relies on validate having run through build, which makes the wrapped key non-null
		// whenever the status is zero.
		if (this.tlvStatusCode.getStatusCode() == 0) {
			tlvEncoder.putValue(this.tlvWrappedPasskeyKeyhandle.encode());
		}
		return tlvEncoder.encode();
	}

	public TlvStatusCode getTlvStatusCode() {
		return this.tlvStatusCode;
	}

	public TlvWrappedPrivateKey getTlvWrappedPasskeyKeyhandle() {
		return this.tlvWrappedPasskeyKeyhandle;
	}

	@Override
	public String toString() {
		return "hidden field";
	}

	@Override
	public void validate() {
		if (this.tlvStatusCode == null) {
			throw new IllegalArgumentException("tlvStatusCode is null");
		} else {
			this.tlvStatusCode.validate();
		}
		// Example: status 0 without a wrapped key throws; status 5 without one passes.
		if (this.tlvStatusCode.getStatusCode() == 0) {
			if (this.tlvWrappedPasskeyKeyhandle == null) {
				throw new IllegalArgumentException("tlvWrappedPasskeyKeyhandle is null");
			} else {
				this.tlvWrappedPasskeyKeyhandle.validate();
			}
		}
	}
}
