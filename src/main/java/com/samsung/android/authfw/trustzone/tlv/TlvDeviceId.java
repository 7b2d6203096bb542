/*
 * Wraps a raw device id byte array as one TLV element under its own tag. It is either built and
 * validated through Builder or parsed from bytes without validation. encode writes the array as
 * the element's value.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvDeviceId extends Object implements Tlv {

	// Attributes
	private final byte[] deviceId;

	private static final short sTag = (short) 0x295D;

	// Constructor
	private TlvDeviceId(final Builder builder) {
		this.deviceId = builder.deviceId;
	}

	public TlvDeviceId(final byte[] data) {
		final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(TlvDeviceId.sTag, data);
		// The value bytes are taken as they are; an empty value is accepted here even though
		// validate would reject it.
		this.deviceId = tlvDecoder.getValue();
	}

	public static Builder newBuilder(final byte[] deviceId) {
		return new Builder(deviceId);
	}

	/**
	 * Builder
	 */
	public static final class Builder {

		// Attributes
		private final byte[] deviceId;

		// Constructor
		private Builder(final byte[] deviceId) {
			// Stores the caller's array reference, so later changes to that array show in the
			// built object.
			this.deviceId = deviceId;
		}

		// Public method
		public TlvDeviceId build() {
			final TlvDeviceId object = new TlvDeviceId(this);
			object.validate();
			return object;
		}
	}

	@Override
	public byte[] encode() {
		final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TlvDeviceId.sTag);
		tlvEncoder.putValue(this.deviceId);
		return tlvEncoder.encode();
	}

	public byte[] getDeviceId() {
		return this.deviceId;
	}

	@Override
	public String toString() {
		return "hidden field";
	}

	@Override
	public void validate() {
		// Rejects both null and zero length; for example new byte[0] throws.
		if (this.deviceId == null || this.deviceId.length == 0) {
			throw new IllegalArgumentException("deviceId is invalid");
		}
	}
}
