/*
 * Holds a decrypt response under its own tag: a required status code, then plain data and an
 * optional crypto verify token, both only when that code is zero. The byte constructor, encode and
 * validate follow the same branch and element order, so encoded output parses back. Builder.build
 * validates the result; the byte constructor does not.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvDecryptResponse extends Object implements Tlv {

	// Attributes
	private final TlvStatusCode tlvStatusCode;
	/**
	 * Both stay null for a nonzero status when parsed from bytes.
	 */
	private TlvPlainData tlvPlainData;
	private TlvCryptoVerifyToken tlvCryptoVerifyToken;

	private static final short sTag = (short) 0x3705;

	// Constructor
	private TlvDecryptResponse(final Builder builder) {
		this.tlvStatusCode = builder.tlvStatusCode;
		this.tlvPlainData = builder.tlvPlainData;
		this.tlvCryptoVerifyToken = builder.tlvCryptoVerifyToken;
	}

	public TlvDecryptResponse(final byte[] data) {
		final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(TlvDecryptResponse.sTag, data);
		this.tlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
		// A nonzero status ends parsing after the status code.
		if (this.tlvStatusCode.getStatusCode() == 0) {
			this.tlvPlainData = new TlvPlainData(tlvDecoder.getTlv());
			// The crypto verify token is optional and read only if the next tag matches.
			if (tlvDecoder.isTag((short) 10516)) {
				this.tlvCryptoVerifyToken = new TlvCryptoVerifyToken(tlvDecoder.getTlv());
			}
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
		private TlvPlainData tlvPlainData;
		private TlvCryptoVerifyToken tlvCryptoVerifyToken;

		// Constructor
		private Builder(final TlvStatusCode tlvStatusCode) {
			this.tlvStatusCode = tlvStatusCode;
		}

		// Public method
		public TlvDecryptResponse build() {
			final TlvDecryptResponse object = new TlvDecryptResponse(this);
			object.validate();
			return object;
		}

		public Builder setTlvCryptoVerifyToken(final TlvCryptoVerifyToken tlvCryptoVerifyToken) {
			this.tlvCryptoVerifyToken = tlvCryptoVerifyToken;
			return this;
		}

		public Builder setTlvPlainData(final TlvPlainData tlvPlainData) {
			this.tlvPlainData = tlvPlainData;
			return this;
		}
	}

	@Override
	public byte[] encode() {
		final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TlvDecryptResponse.sTag);
		tlvEncoder.putValue(this.tlvStatusCode.encode());
		// With a nonzero status, plain data and token are left out even when set on the builder.
		if (this.tlvStatusCode.getStatusCode() == 0) {
			// Needs plain data to be non-null for a zero status, which the validate call in build
			// ensures.
			tlvEncoder.putValue(this.tlvPlainData.encode());
			if (this.tlvCryptoVerifyToken != null) {
				tlvEncoder.putValue(this.tlvCryptoVerifyToken.encode());
			}
		}
		return tlvEncoder.encode();
	}

	public TlvCryptoVerifyToken getTlvCryptoVerifyToken() {
		return this.tlvCryptoVerifyToken;
	}

	public TlvPlainData getTlvPlainData() {
		return this.tlvPlainData;
	}

	public TlvStatusCode getTlvStatusCode() {
		return this.tlvStatusCode;
	}

	@Override
	public String toString() {
		// Returns a fixed string, so neither plain data nor token appears in string output.
		return "hidden field";
	}

	@Override
	public void validate() {
		if (this.tlvStatusCode == null) {
			throw new IllegalArgumentException("tlvStatusCode is null");
		} else {
			this.tlvStatusCode.validate();
		}
		// Example: status 0 with plain data and no token passes, and status 0 without plain data
		// throws. A nonzero status passes whatever else is set, since nothing else is checked.
		if (this.tlvStatusCode.getStatusCode() == 0) {
			if (this.tlvPlainData == null) {
				throw new IllegalArgumentException("tlvPlainData is null");
			} else {
				this.tlvPlainData.validate();
			}
			if (this.tlvCryptoVerifyToken != null) {
				this.tlvCryptoVerifyToken.validate();
			}
		}
	}
}
