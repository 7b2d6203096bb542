/*
 * Captures a PKIStatusInfo as a status code, the first failure bit and decoded free text, then
 * renders them or throws. The constructor parses everything once. failInfo stays -1 when the
 * status is granted or no failure info is sent. statusText stays null when the status is granted
 * or no free text is present, and toString checks for that before appending.
 */
package com.quaberex.client.core.cmp;

import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;

import java.io.UnsupportedEncodingException;

public class PkiStatusInfo {
	private int status;
	private String statusText;
	private int failInfo;

	public PkiStatusInfo(PKIStatusInfo valueKey2) {
		this.status = 0;
		this.failInfo = -1;

		this.status = valueKey2.getStatus().intValue();
		if (this.status != 0) {
			if (valueKey2.getFailInfo() != null) {
				this.failInfo = bitIndexOf(valueKey2.getFailInfo().intValue());
			}

			PKIFreeText freeText = valueKey2.getStatusString();
			if (freeText != null) {
				StringBuffer buff = new StringBuffer();

				for (int i = 0; i < freeText.size(); i++) {
					if ((freeText.getStringAtUTF8(i) != null) && (PkiStatusFormatter.contents(freeText.getStringAtUTF8(i)) != null)) {
						try {
							// Unlike freeText in PkiStatusFormatter, each entry is followed by
							// CRLF, so the text ends with a line break.
							buff.append(new String(PkiStatusFormatter.contents(freeText.getStringAtUTF8(i)), "EUC-KR") + "\r\n");
						} catch (UnsupportedEncodingException e) {
							buff.append(freeText.getStringAtUTF8(i).getString() + "\r\n");
						}
					}
				}
				
				this.statusText = buff.toString();
			}
		}
	}

	public int getFailInfo() {
		return this.failInfo;
	}

	private static int bitIndexOf(int mask) {
		for (int n = 0; n < 32; n++) {
			// n/8*8 picks the byte and 7-n%8 counts from its top bit, so a mask of 0x80 gives 0
			// and 0x4000 gives 9; a mask with no set bit gives -1.
			if ((mask & (1 << ((n / 8) * 8 + 7 - (n % 8)))) != 0) {
				return n;
			}
		}
		return -1;
	}

	String statusNameOf(int section) {
		String name;

		switch (section) {
		case 0: name = "granted"; break;
		case 1: name = "grantedWithMods"; break;
		case 2: name = "rejection"; break;
		case 3: name = "waiting"; break;
		case 4: name = "revocationWaring"; break;
		case 5: name = "revocationNotification"; break;
		case 6: name = "keyUpdateWarning"; break;
		default:
			throw new IllegalArgumentException("Invalid PKIStatus Data: " + section);
		}

		return name;
	}

	public String getStatusName() {
		// Throws IllegalArgumentException for statuses outside 0 to 6, and toString calls this
		// first.
		return statusNameOf(this.status);
	}

	String failInfoNameOf(int bit) {
		String name;

		switch (bit) {
		case 0: name = "badAlg"; break;
		case 1: name = "badMessageCheck"; break;
		case 2: name = "badRequest"; break;
		case 3: name = "badTime"; break;
		case 4: name = "badCertId"; break;
		case 5: name = "badDataFormat"; break;
		case 6: name = "wrongAuthority"; break;
		case 7: name = "incorrectData"; break;
		case 8: name = "missingTimeStamp"; break;
		case 9: name = "badPOP"; break;
		default:
			throw new IllegalArgumentException("Invalid PKIFailureInfo Data: " + new PKIFailureInfo(bit).toString());
		}

		return name;
	}

	public String getFailInfoName() {
		return failInfoNameOf(this.failInfo);
	}

	/**
	 * Only status 0 passes; grantedWithMods (1) and every other status throw, with toString as the
	 * message.
	 */
	public void throwIfFailed() {
		if (this.status != 0)
			throw new IllegalStateException(toString());
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer();

		buff.append(getStatusName() + ": ");
		// The >= 0 test skips -1, but a set bit numbered above 9 still makes getFailInfoName throw
		// IllegalArgumentException.
		if (getFailInfo() >= 0) {
			buff.append(getFailInfoName() + ", ");
		}

		if (this.statusText != null) {
			buff.append(this.statusText);
		}

		return buff.toString();
	}
}
