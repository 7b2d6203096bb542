/*
 * Converts a CMP PKIStatusInfo into text and exceptions for the response classes that extend this
 * class. checkStatus accepts only status 0. For any other status it throws IllegalStateException
 * carrying the status name, the name of the first failure bit and the joined free text. freeText
 * and contents read each UTF8String's raw octets and decode them as EUC-KR.
 */
package com.quaberex.client.core.cmp;

import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;

import java.io.UnsupportedEncodingException;

public class PkiStatusFormatter {
	String statusText(int section) {
		String text;
		
		switch (section) {
		case 0: text = "granted"; break;
		case 1: text = "grantedWithMods"; break;
		case 2: text = "rejection"; break;
		case 3: text = "waiting"; break;
		case 4: text = "revocationWaring"; break;
		case 5: text = "revocationNotification"; break;
		case 6: text = "keyUpdateWarning"; break;
		default:
			throw new IllegalArgumentException("Invalid PKIStatus Data: " + section);
		}

		return text;
	}

	void checkStatus(PKIStatusInfo body) {
		int status = body.getStatus().intValue();
		String msg = freeText(body);
		if (status == 0) {
			return;
		}
		
		StringBuffer buff = new StringBuffer();

		buff.append(statusText(status) + ": ");
		// A failure-info mask with no bit set gives -1, which failInfoText rejects with
		// IllegalArgumentException instead of producing the status message.
		if (body.getFailInfo() != null) {
			buff.append(failInfoText(failInfoBit(body.getFailInfo().intValue())) + ", ");
		}
		buff.append(msg);

		throw new IllegalStateException(buff.toString());
	}

	private static int failInfoBit(int mask) {
		for (int bit = 0; bit < 32; bit++) {
			// Bit numbers count from the most significant bit of each byte of the int value: bit 0
			// tests 1<<7 (0x80), and bit 9 tests 8+7-1=14, i.e. 0x4000. The lowest-numbered set
			// bit wins.
			if ((mask & (1 << ((bit & ~7) + 7 - (bit & 7)))) != 0) {
				return bit;
			}
		}
		return -1;
	}

	String failInfoText(int bit) {
		String text;

		switch (bit) {
		case 0: text = "badAlg"; break;
		case 1: text = "badMessageCheck"; break;
		case 2: text = "badRequest"; break;
		case 3: text = "badTime"; break;
		case 4: text = "badCertId"; break;
		case 5: text = "badDataFormat"; break;
		case 6: text = "wrongAuthority"; break;
		case 7: text = "incorrectData"; break;
		case 8: text = "missingTimeStamp"; break;
		case 9: text = "badPOP"; break;
		default:
			throw new IllegalArgumentException("Invalid PKIFailureInfo Data: " + new PKIFailureInfo(bit).toString());
		}

		return text;
	}

	public String freeText(PKIStatusInfo body) {
		PKIFreeText freeText = body.getStatusString();
		if (freeText != null) {
			StringBuffer buff = new StringBuffer();

			for (int i = 0; i < freeText.size(); i++) {
				if ((freeText.getStringAtUTF8(i) != null) && 
						(PkiStatusFormatter.contents(freeText.getStringAtUTF8(i)) != null)) {
					// Entries are separated by CRLF with no trailing separator; entries whose
					// octets cannot be read are skipped.
					if (buff.length() > 0) {
						buff.append("\r\n");
					}
					try {
						buff.append(new String(PkiStatusFormatter.contents(freeText.getStringAtUTF8(i)), "EUC-KR"));
					} catch (UnsupportedEncodingException e) {
						buff.append(freeText.getStringAtUTF8(i).getString());
					}
				}
			}
			
			return buff.toString();
		} else {
			return "";
		}
	}

	/** The text's own octets as they came (servers send EUC-KR in UTF8String). */
	static byte[] contents(ASN1UTF8String text) {
		byte[] encoded;
		try {
			encoded = text.getEncoded();
		} catch (java.io.IOException e) {
			return null;
		}
		// The DER header is the tag byte plus either one short-form length byte or 0x80|n followed
		// by n length bytes; a 300-byte text has length bytes 0x82 0x01 0x2C, so header is 2+2=4.
		int header = (encoded[1] & 0x80) == 0 ? 2 : 2 + (encoded[1] & 0x7f);
		return java.util.Arrays.copyOfRange(encoded, header, encoded.length);
	}
}
