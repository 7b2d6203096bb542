/*
 * Holds a decrypt command as a nested TLV structure under its own outer tag, built either from
 * parts through Builder or by parsing bytes. Four required elements come first in a fixed order.
 * They are followed by an optional user verify token, an optional crypto verify token and any
 * number of certificates. encode writes them in the same order the byte constructor reads them, so
 * an encoded command parses back. Builder.build runs validate, which checks the required parts and
 * the token combination allowed by the user verify method; the byte constructor does not call
 * validate.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvDecryptCommand extends Object implements Tlv {

	// Attributes
	private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
	private final TlvNonce tlvNonce;
	private final TlvEncryptedData tlvEncryptedData;
	private final TlvUserVerifyMethod tlvUserVerifyMethod;
	private TlvUserVerifyToken tlvUserVerifyToken;
	private TlvCryptoVerifyToken tlvCryptoVerifyToken;
	/**
	 * Null when a command is built through Builder without certificates; the byte constructor
	 * always assigns a list, which is empty when no certificate element is present.
	 */
	private List<TlvCertificate> tlvCertificates;

	/**
	 * Outer tag given to both TlvDecoder.newDecoder and TlvEncoder.newEncoder, so parsing and
	 * encoding agree on it.
	 */
	private static final short sTag = (short) 0x3505;

	// Constructor
	private TlvDecryptCommand(final Builder builder) {
		this.tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
		this.tlvNonce = builder.tlvNonce;
		this.tlvEncryptedData = builder.tlvEncryptedData;
		this.tlvUserVerifyMethod = builder.tlvUserVerifyMethod;
		this.tlvUserVerifyToken = builder.tlvUserVerifyToken;
		this.tlvCryptoVerifyToken = builder.tlvCryptoVerifyToken;
		this.tlvCertificates = builder.tlvCertificates;
	}

	public TlvDecryptCommand(final byte[] data) {
		// Each getTlv call takes the next inner element, so the four required elements must appear
		// in exactly this order before any optional one.
		final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(TlvDecryptCommand.sTag, data);
		this.tlvDeviceKeyHandle = new TlvDeviceKeyHandle(tlvDecoder.getTlv());
		this.tlvNonce = new TlvNonce(tlvDecoder.getTlv());
		this.tlvEncryptedData = new TlvEncryptedData(tlvDecoder.getTlv());
		this.tlvUserVerifyMethod = new TlvUserVerifyMethod(tlvDecoder.getTlv());
		// Optional elements are recognized by peeking at the next tag with isTag; the user verify
		// token is only picked up if it comes before the crypto verify token.
		if (tlvDecoder.isTag((short) 10507)) {
			this.tlvUserVerifyToken = new TlvUserVerifyToken(tlvDecoder.getTlv());
		}
		if (tlvDecoder.isTag((short) 10516)) {
			this.tlvCryptoVerifyToken = new TlvCryptoVerifyToken(tlvDecoder.getTlv());
		}
		this.tlvCertificates = new ArrayList<TlvCertificate>();
		// Consumes consecutive certificate elements until the next tag differs; zero certificates
		// gives an empty list.
		while (tlvDecoder.isTag((short) 10509)) {
			this.tlvCertificates.add(new TlvCertificate(tlvDecoder.getTlv()));
		}
	}

	/**
	 * Takes the four required parts; tokens and certificates are added with the setters before
	 * build.
	 */
	public static Builder newBuilder(final TlvDeviceKeyHandle tlvDeviceKeyHandle, final TlvNonce tlvNonce,
			final TlvEncryptedData tlvEncryptedData, final TlvUserVerifyMethod tlvUserVerifyMethod) {
		return new Builder(tlvDeviceKeyHandle, tlvNonce, tlvEncryptedData, tlvUserVerifyMethod);
	}

	/**
	 * Builder
	 */
	public static final class Builder {

		// Attributes
		private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
		private final TlvNonce tlvNonce;
		private final TlvEncryptedData tlvEncryptedData;
		private final TlvUserVerifyMethod tlvUserVerifyMethod;
		private TlvUserVerifyToken tlvUserVerifyToken;
		private TlvCryptoVerifyToken tlvCryptoVerifyToken;
		private List<TlvCertificate> tlvCertificates;

		// Constructor
		private Builder(final TlvDeviceKeyHandle tlvDeviceKeyHandle, final TlvNonce tlvNonce,
				final TlvEncryptedData tlvEncryptedData, final TlvUserVerifyMethod tlvUserVerifyMethod) {
			this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
			this.tlvNonce = tlvNonce;
			this.tlvEncryptedData = tlvEncryptedData;
			this.tlvUserVerifyMethod = tlvUserVerifyMethod;
		}

		// Public method
		public TlvDecryptCommand build() {
			final TlvDecryptCommand object = new TlvDecryptCommand(this);
			// Validation runs on build, so an invalid token combination throws
			// IllegalArgumentException here rather than later at encode time.
			object.validate();
			return object;
		}

		/**
		 * Stores the given list reference itself, so later changes to that list show up in the
		 * built command.
		 */
		public Builder setTlvCertificates(final List<TlvCertificate> tlvCertificates) {
			this.tlvCertificates = tlvCertificates;
			return this;
		}

		public Builder setTlvCryptoVerifyToken(final TlvCryptoVerifyToken tlvCryptoVerifyToken) {
			this.tlvCryptoVerifyToken = tlvCryptoVerifyToken;
			return this;
		}

		public Builder setTlvUserVerifyToken(final TlvUserVerifyToken tlvUserVerifyToken) {
			this.tlvUserVerifyToken = tlvUserVerifyToken;
			return this;
		}
	}

	@Override
	public byte[] encode() {
		final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TlvDecryptCommand.sTag);
		tlvEncoder.putValue(this.tlvDeviceKeyHandle.encode());
		tlvEncoder.putValue(this.tlvNonce.encode());
		tlvEncoder.putValue(this.tlvEncryptedData.encode());
		tlvEncoder.putValue(this.tlvUserVerifyMethod.encode());
		// Optional parts are written only when present, in the same order the byte constructor
		// reads them.
		if (this.tlvUserVerifyToken != null) {
			tlvEncoder.putValue(this.tlvUserVerifyToken.encode());
		}
		if (this.tlvCryptoVerifyToken != null) {
			tlvEncoder.putValue(this.tlvCryptoVerifyToken.encode());
		}
		// A null list and an empty list encode the same way, with no certificate elements.
		if (this.tlvCertificates != null) {
			for (final TlvCertificate tlvCertificate : this.tlvCertificates) {
				tlvEncoder.putValue(tlvCertificate.encode());
			}
		}
		return tlvEncoder.encode();
	}

	public List<TlvCertificate> getTlvCertificates() {
		// Returns the stored list itself, which is null for a builder-made command without
		// certificates.
		return this.tlvCertificates;
	}

	public TlvCryptoVerifyToken getTlvCryptoVerifyToken() {
		return this.tlvCryptoVerifyToken;
	}

	public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
		return this.tlvDeviceKeyHandle;
	}

	public TlvEncryptedData getTlvEncryptedData() {
		return this.tlvEncryptedData;
	}

	public TlvNonce getTlvNonce() {
		return this.tlvNonce;
	}

	public TlvUserVerifyMethod getTlvUserVerifyMethod() {
		return this.tlvUserVerifyMethod;
	}

	public TlvUserVerifyToken getTlvUserVerifyToken() {
		return this.tlvUserVerifyToken;
	}

	@Override
	public String toString() {
		// Returns a fixed string, so no field content appears in string output.
		return "hidden field";
	}

	@Override
	public void validate() {
		// Required parts are checked in declaration order; the first null one throws, and each
		// present one validates itself.
		if (this.tlvDeviceKeyHandle == null) {
			throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
		} else {
			this.tlvDeviceKeyHandle.validate();
		}

		if (this.tlvNonce == null) {
			throw new IllegalArgumentException("tlvNonce is null");
		} else {
			this.tlvNonce.validate();
		}

		if (this.tlvEncryptedData == null) {
			throw new IllegalArgumentException("tlvEncryptedData is null");
		} else {
			this.tlvEncryptedData.validate();
		}

		if (this.tlvUserVerifyMethod == null) {
			throw new IllegalArgumentException("tlvUserVerifyMethod is null");
		} else {
			this.tlvUserVerifyMethod.validate();
		}

		// Method 2 needs a user token and no crypto token, 64 forbids only the crypto token, 4096
		// needs a crypto token and no user token, 16384 needs exactly two certificates, and any
		// other value adds no rule; for example method 4096 with only a crypto token passes, but
		// adding a user token throws.
		short userVerifyMethod = this.tlvUserVerifyMethod.getUserVerifyMethod();

		// Each user verify method allows only a certain combination of tokens
		if (2 == userVerifyMethod) {
			if (this.tlvUserVerifyToken == null || this.tlvCryptoVerifyToken != null) {
				throw new IllegalArgumentException("a choice is invalid");
			}
		} else if (64 == userVerifyMethod) {
			if (this.tlvCryptoVerifyToken != null) {
				throw new IllegalArgumentException("a choice is invalid");
			}
		} else if (4096 == userVerifyMethod) {
			if (this.tlvUserVerifyToken != null || this.tlvCryptoVerifyToken == null) {
				throw new IllegalArgumentException("a choice is invalid");
			}
		} else if (16384 == userVerifyMethod) {
			// Certificates are validated only under this method; a list of one or three
			// certificates fails here just as a null list does.
			if (this.tlvCertificates == null || 2 != this.tlvCertificates.size()) {
				throw new IllegalArgumentException("tlvCertificates is null");
			} else {
				for (TlvCertificate tlvCertificate : this.tlvCertificates) {
					tlvCertificate.validate();
				}
			}
		}

		// Tokens are validated after the combination check, whatever the method.
		if (this.tlvUserVerifyToken != null) {
			this.tlvUserVerifyToken.validate();
		}

		if (this.tlvCryptoVerifyToken != null) {
			this.tlvCryptoVerifyToken.validate();
		}
	}
}
