/*
 * Represents a register response as a TLV element, decoded from bytes by the byte-array
 * constructor or assembled through newBuilder() and build(). The status code decides the layout.
 * Only when it is 0 do the assertion, an optional key handle and any extensions follow it, both
 * when decoding and in encode(). Both construction paths run validate(), so each instance holds an
 * allowed status code and, for status 0, a valid assertion.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorAssertion;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandle;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvStatusCode;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class TlvRegisterResponse extends Tlv {
	private static final short sTag = 0x3602;

	private final TlvStatusCode mTlvStatusCode;
	/**
	 * Meaningful only for status 0. For other codes it stays null after decoding, and it is
	 * neither encoded nor validated even if a builder set it.
	 */
	private TlvAuthenticatorAssertion mTlvAuthenticatorAssertion;
	private TlvKeyHandle mTlvKeyHandle;
	private List<TlvExtension> mTlvExtensionList;

	private TlvRegisterResponse(TlvRegisterResponse.Builder builder) {
		super(sTag);

		mTlvStatusCode = builder.mTlvStatusCode;
		mTlvAuthenticatorAssertion = builder.mTlvAuthenticatorAssertion;
		mTlvKeyHandle = builder.mTlvKeyHandle;
		mTlvExtensionList = builder.mTlvExtensionList;
	}

	public TlvRegisterResponse(byte [] encoded) {
		super(sTag);

		// Reads are sequential, so their order must match the order encode() writes.
		final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);

		mTlvStatusCode      = new TlvStatusCode(decoder.getTlv());

		// status code 0 means success
		if ( 0 == mTlvStatusCode.getValue() ) {

			// For status 0 the assertion must be the next child and is read without a tag check.
			// For any other status, nothing after the status code is read.
			mTlvAuthenticatorAssertion = new TlvAuthenticatorAssertion(
					decoder.getTlv());

			// key handle tag
			if (decoder.isTag((short) 0x2801)) {
				mTlvKeyHandle       = new TlvKeyHandle(decoder.getTlv());
			}

			// critical (0x3E11) and normal (0x3E12) extension tags
			if (decoder.isTag((short) 0x3E11) ||
					decoder.isTag((short) 0x3E12)) {

				// Null when no extension follows, so callers of getTlvExtensionList() must handle
				// null.
				mTlvExtensionList = new ArrayList<TlvExtension>();

				while (decoder.isTag((short) 0x3E11) ||
						decoder.isTag((short) 0x3E12)) {

					if (decoder.isTag((short) 0x3E11)) {

						mTlvExtensionList.add(
								new TlvExtensionCritical(
										decoder.getTlv()));

					} else {

						mTlvExtensionList.add(
								new TlvExtensionNormal(
										decoder.getTlv()));
					}
				}
			}
		}

		// Decoded input is rejected here when its status code is not allowed or when a status-0
		// response lacks a valid assertion.
		validate();
	}

	public static TlvRegisterResponse.Builder newBuilder(
			TlvStatusCode tlvStatusCode ) {

		return new TlvRegisterResponse.Builder(tlvStatusCode);
	}

	@Override
	public byte [] encode() {
		TlvEncoder encoder = TlvEncoder.newEncoder(sTag);

		encoder.putValue(mTlvStatusCode.encode());

		// For example, a builder with status 2 and an assertion set encodes only the status code,
		// so decoding those bytes yields a null assertion.
		if ( 0 == mTlvStatusCode.getValue() ) {

			encoder.putValue(mTlvAuthenticatorAssertion.encode());
			if ( null != mTlvKeyHandle ) {
				encoder.putValue(mTlvKeyHandle.encode());
			}
			if ( null != mTlvExtensionList ) {
				for (Tlv tlvExtension : mTlvExtensionList) {
					encoder.putValue(tlvExtension.encode());
				}
			}
		}

		return encoder.encode();
	}

	public TlvAuthenticatorAssertion getTlvAuthenticatorAssertion() {
		return mTlvAuthenticatorAssertion;
	}

	public List<TlvExtension> getTlvExtensionList() {
		if (null == mTlvExtensionList) {
			return null;
		}

		// Immutable copy so callers cannot modify the response's list.
		return ImmutableList.copyOf(mTlvExtensionList);
	}

	public TlvKeyHandle getTlvKeyHandle() {
		return mTlvKeyHandle;
	}

	public TlvStatusCode getTlvStatusCode() {
		return mTlvStatusCode;
	}

	@Override
	public String toString() {
		return "TlvRegisterResponse { " +
		"sTag = " + sTag + ", " +
		"mTlvStatusCode = " + mTlvStatusCode + ", " +
		"mTlvAuthenticatorAssertion = " + mTlvAuthenticatorAssertion + ", " +
		"mTlvKeyHandle = " + mTlvKeyHandle + " " +
		"mTlvExtensionList = " + mTlvExtensionList + " }";
	}

	@Override
	public void validate() {
		Checks.checkNotNull(
				"mTlvStatusCode is NULL",
				mTlvStatusCode
		);
		mTlvStatusCode.validate();

		short statusCode = mTlvStatusCode.getValue();
		// Only the codes 0, 1, 2, 5 and 7 pass, and this check also runs during decoding.
		Checks.checkArgument(
				(
						(0 == statusCode) ||
						(2 == statusCode) ||
						(5 == statusCode) ||
						(7 == statusCode) ||
						(1 == statusCode)
				),
				"mTlvStatusCode is INVALID"
		);

		// Children are checked only for status 0, matching exactly what encode() writes.
		if ( 0 == mTlvStatusCode.getValue() ) {
			Checks.checkArgument(
					( null != mTlvAuthenticatorAssertion ),
					"mTlvAuthenticatorAssertion is NULL"
			);
			mTlvAuthenticatorAssertion.validate();

			if ( null != mTlvKeyHandle ) {
				mTlvKeyHandle.validate();
			}

			if ( null != mTlvExtensionList ) {
				for (Tlv tlvExtension : mTlvExtensionList) {
					Checks.checkNotNull(
							"tlvExtension is NULL",
							tlvExtension
					);
					tlvExtension.validate();
				}
			}
		}
	}

	public static final class Builder extends Tlv.Builder {

		private TlvStatusCode mTlvStatusCode;
		private TlvAuthenticatorAssertion mTlvAuthenticatorAssertion;
		private TlvKeyHandle mTlvKeyHandle;
		private List<TlvExtension> mTlvExtensionList;

		private Builder(
				TlvStatusCode tlvStatusCode
			) {
			mTlvStatusCode = tlvStatusCode;
			mTlvKeyHandle = null;
		}

		@Override
		public TlvRegisterResponse build() {
			// Construction runs first and validation second, so a status-0 response without an
			// assertion fails here.
			TlvRegisterResponse obj = new TlvRegisterResponse(this);
			obj.validate();

			return obj;
		}

		public TlvRegisterResponse.Builder setTlvAuthenticatorAssertion(
				TlvAuthenticatorAssertion tlvAuthenticatorAssertion ) {

			mTlvAuthenticatorAssertion = tlvAuthenticatorAssertion;

			return this;
		}

		public TlvRegisterResponse.Builder setTlvExtensionList(
				List<TlvExtension> tlvExtensionList ) {

			// A null argument keeps any earlier list. Otherwise the list is copied, isolating the
			// response from later changes by the caller.
			if (null != tlvExtensionList) {
				mTlvExtensionList = new ArrayList<TlvExtension>(tlvExtensionList);
			}

			return this;
		}

		public TlvRegisterResponse.Builder setTlvkeyHandle(
				TlvKeyHandle tlvkeyHandle ) {

			// May be null, which simply omits the key handle from encoding and validation.
			mTlvKeyHandle = tlvkeyHandle;

			return this;
		}
	}
}
