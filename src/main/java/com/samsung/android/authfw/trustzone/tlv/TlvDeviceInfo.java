/*
 * Wraps a raw device info byte array as one TLV element under its own tag. It is either built and
 * validated through Builder or parsed from bytes without validation. encode writes the array as
 * the element's value.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvDeviceInfo extends Object implements Tlv {

	// Attributes
	private final byte[] deviceInfo;

	private static final short sTag = (short) 0x295F;

	// Constructor
	private TlvDeviceInfo(final Builder builder) {
		this.deviceInfo = builder.deviceInfo;
	}

	public TlvDeviceInfo(final byte[] data) {
		final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(TlvDeviceInfo.sTag, data);
		// The value bytes are taken as they are; an empty value is accepted here even though
		// validate would reject it.
		this.deviceInfo = tlvDecoder.getValue();
	}

	public static Builder newBuilder(final byte[] deviceInfo) {
		return new Builder(deviceInfo);
	}

	/**
	 * Builder
	 */
	public static final class Builder {

		// Attributes
		private final byte[] deviceInfo;

		// Constructor
		private Builder(final byte[] deviceInfo) {
			// Stores the caller's array reference, so later changes to that array show in the
			// built object.
			this.deviceInfo = deviceInfo;
		}

		// Public method
		public TlvDeviceInfo build() {
			final TlvDeviceInfo object = new TlvDeviceInfo(this);
			object.validate();
			return object;
		}
	}

	@Override
	public byte[] encode() {
		final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TlvDeviceInfo.sTag);
		tlvEncoder.putValue(this.deviceInfo);
		return tlvEncoder.encode();
	}

	public byte[] getDeviceInfo() {
		return this.deviceInfo;
	}

	@Override
	public String toString() {
		// Returns a fixed string, so the device info bytes never appear in string output.
		return "hidden field";
	}

	@Override
	public void validate() {
		// Rejects both null and zero length; for example new byte[0] throws.
		if (this.deviceInfo == null || this.deviceInfo.length == 0) {
			throw new IllegalArgumentException("deviceInfo is invalid");
		}
	}
}
